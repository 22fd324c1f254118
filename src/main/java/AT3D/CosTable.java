package AT3D;

/**
 * The cosine of each whole degree 0..359, times 10000.
 */
class CosTable {
    static int[] values = new int[360];

    static {
        for(int i = 0; i < 360; i++)
            values[i] = (int)Math.floor(Math.cos(Math.toRadians(i)) * 10000 + 0.5);
    }
}
