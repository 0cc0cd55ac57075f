/*
 * Carries an edited Channel and whether that channel was deleted, as the payload of a completed
 * channel edit. The one-argument constructor leaves deleted false.
 */
package com.lorlerel.manager.models;

import org.greenrobot.eventbus.EventBus;

public class EditChannelDone extends EventBus {

    private Channel channel;
    private boolean deleted;

    public EditChannelDone(Channel channel) {
        this.channel = channel;
    }

    /**
     * Use this form when the edit removed the channel.
     */
    public EditChannelDone(Channel channel, boolean deleted) {
        this.channel = channel;
        this.deleted = deleted;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}
