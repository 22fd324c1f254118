package AT3D;

/**
 * One entry of the canvas's draw list: buildDrawList stores an object's type in left, its screen
 * x in top, its screen y in right and its depth in bottom.
 */
class Counters {
    int left;
    int top;
    int right;
    int bottom;
}
