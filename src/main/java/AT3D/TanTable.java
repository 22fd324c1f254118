package AT3D;

/**
 * The tangent of each whole degree 0..89, times 10000. computeAngle takes the index of the first
 * entry above a slope.
 */
class TanTable {
    static int[] values = new int[90];

    static {
        for(int i = 0; i < 90; i++)
            values[i] = (int)Math.floor(Math.tan(Math.toRadians(i)) * 10000 + 0.5);
    }
}
