/*
 * Field-less event class; posting an instance is itself the signal.
 */
package com.lormevio.busevents;

public class AccountUpdateSuccessEvent {
}
