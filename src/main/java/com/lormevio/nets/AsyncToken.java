/*
 * Holds one result from another thread in volatile fields; setResult and cancel each wake one
 * thread waiting on the token's monitor, while cancelNoException only sets the flag.
 */
package com.lormevio.nets;

/**
 * 异步结果的持有者，可等待结果或取消
 */
public class AsyncToken<T>
{

    private volatile boolean isCanceled = false;

    private volatile T       result;

    public AsyncToken()
    {
    }

    public T getResult()
    {
        return result;
    }

    public void setResult(T result)
    {
        this.result = result;

        // notify needs the token's monitor, hence the block. result is written before the notify.
        synchronized (this)
        {
            notify();
        }
    }

    /**
     * 判断请求是否已经取消
     */
    public boolean isCanceled()
    {
        return isCanceled;
    }

    /**
     * 取消请求，并唤醒等待当前对象的线程
     */
    public void cancel()
    {
        isCanceled = true;
        synchronized (this)
        {
            notify();
        }
    }

    /**
     * 取消请求，不唤醒等待的线程
     */
    public void cancelNoException()
    {
        isCanceled = true;
    }

}
