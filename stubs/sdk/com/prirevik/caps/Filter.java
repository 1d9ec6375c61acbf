package com.prirevik.caps;

/**
 * Stand-in for the imaging SDK's filter base: a filter is set up, then committed to its session's decoder.
 */
public abstract class Filter {
    protected Session session;
    protected boolean isCommitted = false;
    protected boolean isSet = false;

    /**
     * @param appliesOnSet true when the filter changes the decoder as it is set, so commit only closes it
     */
    protected Filter(Session session, boolean appliesOnSet) {
        if (session == null) throw new NullPointerException("session");
        this.session = session;
    }

    /** The SDK tracks whether a filter waits to be committed; nothing here asks. */
    protected void setHasActiveFilter(boolean active) {
    }

    protected void removeLastFilter(Decoder decoder) {
        decoder.removeLastFilter();
    }

    protected abstract void internalApply(Decoder decoder);

    protected abstract void internalCommit();

    public void commit() {
        if (isCommitted) throw new IllegalStateException("Already committed");
        internalCommit();
        isCommitted = true;
    }
}
