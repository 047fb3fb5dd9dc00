/*
 * Coordinates a worker thread waiting on the authenticator's monitor with the main-thread
 * credential prompt. complete and signal may arrive in either order, and the lock is notified only
 * after both have happened; pending remembers a completion that came before the signal.
 */
package com.uzmap.pkg.net.http;

public class AuthWaiter {

    /** 验证请求锁定 */
    protected final CredentialAuthenticator lock;

    /** 标记是否已收到信号 */
    private boolean signaled;
    /** 标记还有未消化通知*/
    private boolean pending;
    private String username;
    private String password;

    /**
     * 创建验证对象，使用指定的认证器进行锁定
     *
     * @param lock 验证锁定
     */
    AuthWaiter(final CredentialAuthenticator lock) {
        this.lock = lock;
    }

    /**
     * 完成认证
     */
    public final void complete() {
        tryNotify();
    }

    /**
     * 发出信号，如有未消化的通知则立即解锁
     */
    final synchronized void signal() {
        this.signaled = true;
        if (pending) {
            tryNotify();
        }
    }

    /**
     * 解锁通知工作线程
     */
    protected final synchronized void tryNotify() {
        // Both methods synchronize on this waiter, so pending and signaled are read and set
        // together; notify must hold the lock's monitor and wakes one thread waiting on that
        // authenticator.
        if (signaled) {
            synchronized (lock) {
                lock.notify();
            }
        } else {
            pending = true;
        }
    }

    String getUsername() {
        return username;
    }

    String getPassword() {
        return password;
    }
}
