// A key/value pair read from a data block.
final class Item {
    int first;
    int second;
}
