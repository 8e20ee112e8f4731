/*
 * Records whether an update exists: the no-argument constructor means none and leaves update null,
 * while the other stores the update and sets hasUpdate to true.
 */
package com.zenmelin.lrs.event;

import com.zenmelin.lrs.Http.result.UpdateResponse;

public class UpdateState {
    public boolean hasUpdate;
    public UpdateResponse.Update update;

    public UpdateState() {
        this.hasUpdate = false;
    }

    public UpdateState(UpdateResponse.Update update) {
        this.update = update;
        this.hasUpdate = true;
    }
}
