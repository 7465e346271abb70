// Platform of the level, kept in a ring.
final class Sprite {
    int x;
    int y;
    int flags;
    int speed;
    int offset;
    int time;
}
