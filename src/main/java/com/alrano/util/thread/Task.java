package com.alrano.util.thread;

/**
 * <p>Simple task that runs on its own thread and can hand back a result</p>
 * @param <T> return object
 */
public class Task<T> {
    T result;
    ITaskMethod<T> taskMethod;
    ITaskVoidMethod taskVoidMethod;
    volatile Thread t;

    TaskAwaiter awaiter = new TaskAwaiter();

    /**
     * <p>Create a new task from a runnable return result</p>
     * @param method instance runnable task
     */
    public Task(ITaskMethod<T> method) {
        this.taskMethod = method;
    }

    /**
     * <p>Create a new task from a runnable void</p>
     * @param method instance runnable event
     */
    public Task(ITaskVoidMethod method) {
        this.taskVoidMethod = method;
    }

    /**
     * <p>Start the task on a new thread</p>
     * @return the current task
     */
    public Task<T> start() {
        // t is non-null only from start() until the run ends, so a second start() meanwhile fails.
        if (t != null) throw new RuntimeException("Thread is running");
        t = new Thread(new RunnableImpl());
        t.start();
        return this;
    }

    /**
     * <p>Create and start a new task with return result from a runnable object</p>
     * @param method instance runnable task
     * @param <T> return object
     * @return instance of new task
     */
    public static <T> Task<T> run(ITaskMethod<T> method) {
        return new Task<T>(method).start();
    }

    /**
     * <p>Create and start a new task from a runnable void</p>
     * @param method instance runnable event
     * @return instance of new task
     */
    public static Task<Void> run(ITaskVoidMethod method) {
        return new Task<Void>(method).start();
    }

    public interface ITaskMethod<T> {
        T execute();
    }

    public interface ITaskVoidMethod {
        void execute();
    }

    public TaskAwaiter getAwaiter() {
        return awaiter;
    }

    public class TaskAwaiter {
        public T getResult() {
            // The running thread clears the field when it finishes, so read it once
            Thread thread = Task.this.t;
            try {
                if (thread != null) {
                    // join() makes the result written by the task thread visible here.
                    thread.join();
                }
            } catch(InterruptedException ex) {
                // Rethrown unchecked so getResult() declares no checked exception.
                throw new RuntimeException(ex);
            }
            // Null for void tasks; a run that threw leaves the previous value.
            return Task.this.result;
        }
    }

    class RunnableImpl implements Runnable {

        @Override
        public void run() {
            try {
                if (Task.this.taskMethod != null){
                    Task.this.result = Task.this.taskMethod.execute();
                } else if (Task.this.taskVoidMethod != null) {
                    Task.this.taskVoidMethod.execute();
                }
            } finally {
                // Cleared in finally, even when the method throws, so start() can run the task
                // again and getResult() can skip the join once it has finished.
                Task.this.t = null;
            }
        }
    }
}
