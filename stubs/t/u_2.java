/* Stand-in for the camera library's retry task: runs the task it is given. */
package t;

public final class u_2 implements Runnable {
    public final Runnable task;

    public u_2(Runnable task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.run();
    }
}
