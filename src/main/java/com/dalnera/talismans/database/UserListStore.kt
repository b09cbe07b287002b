/*
 * Declares per-account storage of user lists, keyed by owner account id, with add, read, remove
 * and clear operations.
 */
package com.dalnera.talismans.database

import com.dalnera.talismans.client.pojo.User

interface UserListStore {
    /**
     * Add a user for given Myaccountid
     */
    fun addUser(user: User, myAccountId: Long): Boolean

    fun getUsers(myAccountId: Long): ArrayList<User>

    fun removeUser(user: User, myAccountId: Long): Boolean

    fun clearUsers(myAccountId: Long)
}
