// Stand-in for Minecraft's RandomSource: only what the Matter Orb mod and the stand-in game use.
// The game's default source (LegacyRandomSource) is the same linear congruential generator as java.util.Random.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    /**
     * The unseeded source takes its seed from System.nanoTime() here, whereas the game's
     * RandomSource.create() draws one from RandomSupport.generateUniqueSeed().
     */
    static RandomSource create() {
        return create(System.nanoTime());
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override
            public void setSeed(long newSeed) {
                random.setSeed(newSeed);
            }

            @Override
            public int nextInt() {
                return random.nextInt();
            }

            @Override
            public int nextInt(int bound) {
                return random.nextInt(bound);
            }

            @Override
            public long nextLong() {
                return random.nextLong();
            }

            @Override
            public boolean nextBoolean() {
                return random.nextBoolean();
            }

            @Override
            public float nextFloat() {
                return random.nextFloat();
            }

            @Override
            public double nextDouble() {
                return random.nextDouble();
            }

            @Override
            public double nextGaussian() {
                return random.nextGaussian();
            }
        };
    }

    void setSeed(long seed);

    int nextInt();

    int nextInt(int bound);

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();

    double nextGaussian();
}
