// UI widget: a button, list or slider on a menu screen.
final class Widget {
    int type;
    int id;
    int x;
    int y;
    int width;
    int height;
    int flags;
    int state;
    int align;
    int baseX;
    int baseY;
    int index;
    int parent;
    int lineCount;
    int frame;
    int stateTick;
    int vx;
    int vy;
    int[] params;
    int[] properties;
    String label;
    boolean enabled;
    boolean pressed;
    boolean checked;
    boolean focusable;
    boolean visible;
    boolean fixed;
    boolean changed;
    boolean tracking;
}
