/*
 * Keeps per-type counters of running steps in a map the caller supplies. All three methods are
 * synchronized on the class, so their read-then-write updates never interleave. tryAcquire takes a
 * slot only below a limit, forceAcquire takes one regardless of any limit, and release gives one
 * back without going below zero.
 */
package component.thread;

import component.thread.constants.ThreadType;

import java.util.Map;

public class AccessJudger {

    public synchronized static boolean tryAcquire(Map<ThreadType, Integer> countMap, ThreadType type, int maxCount) {
        Integer countInteger = countMap.get(type);
        int count = countInteger == null ? 0 : countInteger;
        // Example: with maxCount 3, a count of 3 is refused and the map is left unchanged, while a
        // count of 2 becomes 3.
        if(count >= maxCount){
            return false;
        }

        count++;
        countMap.put(type, count);
        return true;
    }
    public synchronized static void release(Map<ThreadType, Integer> countMap, ThreadType type){
        Integer countInteger = countMap.get(type);
        // A missing or zero count is treated as one, so the decrement leaves zero rather than -1.
        if(countInteger == null || countInteger.intValue() == 0){
            countInteger = 1;
        }

        countInteger--;
        countMap.put(type, countInteger);
    }
    public synchronized static void forceAcquire(Map<ThreadType, Integer> countMap, ThreadType type){
        Integer countInteger = countMap.get(type);
        if(countInteger==null){
            countInteger = 0;
        }

        countInteger++;
        countMap.put(type, countInteger);
    }
}
