package ad.dispatch.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public final class WeightedRandom {
    private static final Random random = new Random();

    /**
     * A random order of the indexes 0..n-1 in which each next index is drawn with a chance
     * proportional to its weight among those left; indexes whose weights are all 0 come last, in
     * their own order.
     */
    public static int[] weightedOrder(int[] weights) {
        List<Integer> left = new ArrayList<>();
        for (int i = 0; i < weights.length; i++) {
            left.add(i);
        }
        int[] order = new int[weights.length];
        for (int n = 0; n < order.length; n++) {
            int sum = 0;
            for (int i : left) {
                sum += weights[i];
            }
            int pick = 0;
            if (sum > 0) {
                int r = random.nextInt(sum);
                while (r >= weights[left.get(pick)]) {
                    r -= weights[left.get(pick)];
                    pick++;
                }
            }
            order[n] = left.remove(pick);
        }
        return order;
    }
}
