/*
 * Defines the client contract the managers code against for feeds, follower and following pages,
 * follow and unfollow, profile lookup, login and likes. Methods marked WorkerThread block and
 * return a response object. The callback-taking methods hand their result to the given callback.
 */
package com.dalnera.talismans.callbacks;

import android.support.annotation.WorkerThread;

import com.dalnera.talismans.client.core.StringResponse;
import com.dalnera.talismans.client.pojo.UserFeedResponse;
import com.dalnera.talismans.client.pojo.UsersResponse;
import com.dalnera.talismans.model.MyAccount;

public interface InstagramApi {
    UserFeedResponse getUserFeed(long userId, String rankToken, String maxId);

    /**
     * UserList passes a null cursor for the first page, then each response's next max id.
     */
    @WorkerThread
    UsersResponse getFollowingByPage(Long userId, String cursor);

    @WorkerThread
    UsersResponse getFollowersByPage(Long userId, String cursor);

    @WorkerThread
    StringResponse followSync(long userId);

    @WorkerThread
    StringResponse unfollowSync(long userId);

    @WorkerThread
    StringResponse unfollowSync(MyAccount currentAccount, long userId);

    void getFullUser(long userId, UserCallback callback);

    void getFullUser(UserCallback callback);

    void followAsync(long userId, ResponseCallback callback);

    void loginAsync(String username, String password, LoginCallback callback);
    void likeMedia(String mediaId, ResponseCallback callback);
}
