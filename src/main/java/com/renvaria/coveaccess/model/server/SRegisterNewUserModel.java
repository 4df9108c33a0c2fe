package com.renvaria.coveaccess.model.server;

/**
 * Reply of POST users.
 */
public final class SRegisterNewUserModel extends SUserReplyModel {
}
