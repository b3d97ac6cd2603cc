/*
 * Defines the callback that delivers the outcome of a session request: the listener gets the
 * operation number, whether the request completed or was cancelled, and the WebResult.
 */
package com.zenvinor.common.session;

import com.zenvinor.common.base.WebRequest;

public interface SessionEvent {
    //region Enumerations

    public enum EventID {
        COMPLETED_REQUEST,
        CANCELLED_REQUEST
    }

    //endregion

    //region Public Methods

    /**
     * Passes an event to the given handler.
     * @param process The operation in which this event was triggered.
     * @param event The enumeration value identifying the event that has occurred.
     * @param result The result of the request.
     */
    public void OnNotify(final int process, final EventID event, final WebRequest.WebResult result);

    //endregion
}
