package AT3D;

/**
 * One object of a ParticleSystem layer: a tree, a tank, a turret, the helicopter or a shot. Type 0
 * marks a removed object. worldX and worldY are world units, 10000 to a map pixel; screenX and
 * screenY are where the last update projected it.
 */
class Particle {
    int type;
    long worldX;
    long worldY;
    int angle;
    int timer;
    int lockCountdown;
    int age;
    int screenX;
    int screenY;
    int pulseSize;

    /**
     * Runs each frame for a destroyed object (type 49 or 79) once its timer has reached 30: its
     * pulse grows by 2, and after 25 frames the object is removed.
     */
    void tick() {
        pulseSize += 2;
        age++;
        if(age > 25)
            type = 0;
    }
}
