// Key binding: a key or key set that triggers an action on a widget.
final class Block {
    int key;
    int widgetId;
    int action;
}
