// Stand-in for the vendor utility SDK (android.taobao.util).
package android.taobao.util;

/** The memory the process may use. */
public class MemoryManager {
    private static final MemoryManager instance = new MemoryManager();

    public static MemoryManager getInstance() {
        return instance;
    }

    public MemoryInfo getMemoryInfo() {
        return new MemoryInfo((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory()));
    }

    public static class MemoryInfo {
        private final int limitSize;

        MemoryInfo(int limitSize) {
            this.limitSize = limitSize;
        }

        /** Heap limit in bytes. */
        public int getLimitSize() {
            return limitSize;
        }
    }
}
