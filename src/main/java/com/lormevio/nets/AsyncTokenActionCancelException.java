/*
 * Checked exception with no message or cause; callers must catch or declare it.
 */
package com.lormevio.nets;

public class AsyncTokenActionCancelException extends Exception
{

    public AsyncTokenActionCancelException()
    {
        super();
    }

}
