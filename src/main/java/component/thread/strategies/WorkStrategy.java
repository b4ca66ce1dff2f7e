/*
 * Default admission policy sized from the processor count. IO steps may run up to twice the cores
 * (at least 2), CPU steps up to the cores, and newThread steps one fewer than the cores (at least
 * 1). Main-thread steps are never limited. Example with 4 cores: limits of 8, 4 and 3, and a pool
 * of max(8, 4) = 8 threads.
 */
package component.thread.strategies;

import component.thread.AccessJudger;
import component.thread.base.AccessStrategy;
import component.thread.constants.ThreadItem;
import component.thread.constants.ThreadType;

import java.util.Map;

/**
 * 按线程类型限制同时运行的任务数
 */
public class WorkStrategy implements AccessStrategy{

    private int ioLimit; //IO NetWork DiskRead DiskWrite 等待
    private int cpuLimit; //计算
    private int newThreadLimit; //长时间生命周期的线程

    public WorkStrategy(){
        final int avalibaleCount = Math.max(1, Runtime.getRuntime().availableProcessors());
        ioLimit = Math.max(2, avalibaleCount * 2);
        cpuLimit = avalibaleCount;
        newThreadLimit = Math.max(1, cpuLimit-1);
    }

    @Override
    public boolean canRun(ThreadItem item, Map<ThreadType, Integer> countMap) {
        boolean canRun = true;
        switch (item.getType()){
            // An admitted step takes its slot in countMap here; the center releases it when the
            // step ends or is cancelled from run().
            case CPU : canRun = AccessJudger.tryAcquire(countMap, ThreadType.CPU, cpuLimit); break;
            case IO: canRun = AccessJudger.tryAcquire(countMap, ThreadType.IO, ioLimit); break;
            case newThread: canRun = AccessJudger.tryAcquire(countMap, ThreadType.newThread, newThreadLimit); break;
            case MainThread: break;
        }
        return canRun;
    }

    @Override
    public int getMaxThreads() {
        return  Math.max(ioLimit, cpuLimit);
    }
}
