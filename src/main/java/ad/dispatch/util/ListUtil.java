package ad.dispatch.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public final class ListUtil {
    /** Keys each element by the given key; a later element replaces an earlier one with the same key. */
    public static <K, V> Map<K, V> toMap(List<V> list, Function<V, K> key) {
        Map<K, V> map = new HashMap<>();
        for (V v : list) {
            map.put(key.apply(v), v);
        }
        return map;
    }
}
