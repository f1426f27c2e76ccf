package com.jalrotro.kommander.activity.zk;

/**
 * The type of the central-control tab fragments (CommonFragment, EmptyFragment, KommanderFragment)
 * that MainZkActivity shows one at a time. Nothing calls through it, so it declares no member.
 */
public interface KommanderCallback {
}
