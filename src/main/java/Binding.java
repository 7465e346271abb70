// Key binding: a key or key set that triggers an action on a widget.
final class Binding {
    int key;
    int widgetId;
    int action;
}
