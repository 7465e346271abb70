// Moving scenery object of the level modes.
final class Car {
    int x;
    int y;
    int speed;
    int kind;
    int length;
    int width;
    int velocityX;
    int velocityY;
}
