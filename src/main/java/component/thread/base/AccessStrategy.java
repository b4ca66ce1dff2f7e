/*
 * Admission policy: canRun decides, and may record in countMap, whether a step may start;
 * getMaxThreads sizes the worker pool.
 */
package component.thread.base;

import component.thread.constants.ThreadItem;
import component.thread.constants.ThreadType;

import java.util.Map;

public interface AccessStrategy {

    boolean canRun(ThreadItem item, Map<ThreadType, Integer> countMap);

    int getMaxThreads();
}
