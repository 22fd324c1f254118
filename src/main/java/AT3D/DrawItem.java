package AT3D;

/**
 * One entry of the canvas's draw list: buildDrawList stores an object's type, its screen x and y
 * and the size of its pulse.
 */
class DrawItem {
    int type;
    int x;
    int y;
    int pulseSize;
}
