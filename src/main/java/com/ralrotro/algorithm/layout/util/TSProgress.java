package com.ralrotro.algorithm.layout.util;

/**
 * Class to support reporting progress for time-consuming processes
 */
public class TSProgress {
    static int maxStackLevel  = 100;
    String[] stepName   = new String[100];
    String[] taskName   = new String[100];
    double[] taskCurrent = new double[100]; // accumulated progress of all sub-steps
    double[] stepLength = new double[100];
    int      stackLevel = -1;
    double   maxFraction = 0;
    boolean canceled = false;

    /**
     * Resets progress.
     */
    public synchronized void reset() {
        canceled    = false;
        maxFraction = 0;
        stackLevel  = -1;
    }

    /**
     * Indicates that a task is started.
     *
     * @param taskName The task name.
     */
    public synchronized void startTask(String taskName) {
        // A cancellation surfaces at the next startTask, startStep or endTask call, not at the
        // moment cancel() is called.
        if (canceled) {
            throw new TSLayoutCancelledException("Cancelled");
        }
        ++stackLevel;

        // Levels past 100 still change stackLevel, which keeps endTask balanced, but nothing is
        // recorded for them.
        if (stackLevel < maxStackLevel) {
            this.taskName[stackLevel]   = new String(taskName);
            stepLength[stackLevel] = 1.0; // corresponds to 100%
            taskCurrent[stackLevel] = 0.0;
        }
    }

    /**
     * Current sub-step fraction finished:
     * if we define this monitor as 100% finished
     *
     * @param stepName    name of the sub-step
     * @param stepLength  fraction of the task covered by the sub-step
     */
    public synchronized void startStep(String stepName, double stepLength) {
        if (canceled) {
            throw new TSLayoutCancelledException("Cancelled");
        }

        if (stackLevel < maxStackLevel) {
            this.stepName[stackLevel] = new String(stepName);
            // A stepLength of 1.0 marks a fresh task, so the first step adds nothing. Later steps
            // fold the previous step into taskCurrent. Example: steps of 0.3 then 0.5 leave
            // taskCurrent at 0.3.
            if (this.stepLength[stackLevel] != 1.0) {
                taskCurrent[stackLevel] += this.stepLength[stackLevel];
            }
            // Clamped to [0,1]. Example: -0.2 becomes 0 and 1.7 becomes 1.
            this.stepLength[stackLevel]  = Math.min(Math.max(0.0, stepLength), 1.0);
        }
    }

    /**
     * Get task that is currently running.
     *
     * @return The currently running task.
     */
    public synchronized int getStackLevel() {
        return stackLevel;
    }

    /**
     * Get task step that is currently running.
     *
     * @return The currently running task step.
     */
    public synchronized String getCurrentStepName() {
        if (stackLevel == -1 || stackLevel >= maxStackLevel) {
            return "...";
        } else {
            return stepName[Math.min(stackLevel, maxStackLevel - 1)];
        }
    }

    /**
     * Indicates that a task finished.
     */
    public synchronized void endTask() {
        if (canceled) {
            throw new TSLayoutCancelledException("Cancelled");
        }

        if (stackLevel >= 0) {
            --stackLevel;
            if (stackLevel == -1) {
                // Ending the outermost task pins the reported fraction at complete.
                maxFraction = 1.0;
            }
        } else {
            System.err.println("Warning: progress monitor, wrong stack");
        }
    }


    /**
     * Return overall monitor fraction completed.
     *
     * @return The fraction.
     */
    public synchronized double getCurrentFraction() {
        double fraction = 0;

        int currentStackLevel = Math.min(stackLevel,  maxStackLevel - 1);
        for (int s = currentStackLevel; s >= 0; --s) {
            // Combines levels from the innermost outward: finished part plus current step length
            // times the inner fraction. Example: 0.2 + 0.5 * 0.4 = 0.4.
            fraction = taskCurrent[s] + stepLength[s] * fraction;
        }

        // The reported fraction never decreases, even if a new step lowers the computed value.
        maxFraction = Math.max(fraction, maxFraction);

        return maxFraction;
    }

    /**
     * Sets to cancelled.
     */
    public synchronized void cancel() {
        canceled = true;
    }
}
