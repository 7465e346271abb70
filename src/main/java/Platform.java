// Platform of the level, kept in a ring.
final class Platform {
    int x;
    int y;
    int flags;
    int speed;
    int offset;
    int time;
}
