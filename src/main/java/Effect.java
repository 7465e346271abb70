// Particle or shot.
final class Effect {
    int x;
    int y;
    int speedX;
    int speedY;
    int accelY;
}
