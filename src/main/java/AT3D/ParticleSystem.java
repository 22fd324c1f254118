package AT3D;

/**
 * A layer of objects (sprites, effects or terrain) with a fixed capacity. add and spawn take map
 * pixels; update projects every object into the 128x128 view.
 */
class ParticleSystem {
    Particle[] particles;
    int count;

    ParticleSystem(int capacity) {
        particles = new Particle[capacity];
        for(int i = 0; i < capacity; i++)
            particles[i] = new Particle();
        count = 0;
    }

    void clear() {
        count = 0;
    }

    void add(int x, int y, int type) {
        spawn(x, y, type, 0, 0);
    }

    /**
     * Takes the first removed slot (type 0), else a new one; past capacity nothing is added.
     */
    void spawn(int x, int y, int type, int angle, int timer) {
        int i = 0;
        while(i < count && particles[i].type != 0)
            i++;
        if(i == particles.length)
            return;
        if(i == count)
            count++;
        Particle p = particles[i];
        p.type = type;
        p.worldX = x * 10000L;
        p.worldY = y * 10000L;
        p.angle = angle;
        p.timer = timer;
        p.lockCountdown = 0;
        p.age = 0;
        p.pulseSize = 0;
    }

    /**
     * Projects each object for a camera at (camX, camY) looking along heading over flat ground.
     * Flying forward steps by -(Cos, Sin)[(90 - heading) mod 360]. Straight ahead is x 64, the
     * left (where key 1 strafes) is below it; far objects sit at the horizon, y 46 - 5 * altitude,
     * and near ones lower. An object behind the camera is put far off the screen. roll is not used.
     */
    void update(long camX, long camY, int heading, int roll, int altitude) {
        int angle = (90 - heading) % 360;
        if(angle < 0)
            angle += 360;
        long cos = CosTable.values[angle];
        long sin = SinTable.values[angle];
        for(int i = 0; i < count; i++) {
            Particle p = particles[i];
            long dx = p.worldX - camX;
            long dy = p.worldY - camY;
            // Distance ahead and distance to the left, in world units.
            long ahead = -(dx * cos + dy * sin) / 10000;
            long left = (dy * cos - dx * sin) / 10000;
            if(ahead < 10000) {
                p.screenX = -1000;
                p.screenY = -1000;
            } else {
                p.screenX = (int)(64 - 64 * left / ahead);
                p.screenY = (int)(46 - 5 * altitude + (4096 + 1024 * altitude) * 10000L / ahead);
            }
        }
    }
}
