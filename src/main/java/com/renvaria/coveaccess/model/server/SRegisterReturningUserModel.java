package com.renvaria.coveaccess.model.server;

/**
 * Reply of POST user/{userId}/register/returning.
 */
public final class SRegisterReturningUserModel extends SUserReplyModel {
}
