// Enemy or hazard in the level.
final class Enemy {
    int x;
    int y;
    int type;
    int speedY;
    int phaseX;
    int phaseY;
    int offsetX;
    int offsetY;
    int timer;
}
