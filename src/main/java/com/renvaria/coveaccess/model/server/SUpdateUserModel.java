package com.renvaria.coveaccess.model.server;

/**
 * Reply of PUT users/{userId}.
 */
public final class SUpdateUserModel extends SUserReplyModel {
}
