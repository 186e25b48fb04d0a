/*
 * Deletes a user account in the cloud and its local Installation record, then optionally the
 * secondary account's user as well. fetchUser calls CloudClient.instance.deleteUser. Only after
 * that call emits does it upload device info, clear the primary retained account and delete the
 * matching Installation from the LegacyEnvironment realm, then pass the same ResponseBody to
 * ResolveSession. ResolveSession does the same for the secondary user id through
 * CloudClient.euInstance and the FrankfurtEnvironment realm. Exceptions inside the database steps
 * are logged rather than passed on.
 */
package app.user

import app.context.UserRepository as AccountRepository
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.device.model.Installation
import app.realm.RealmManager
import environment.Environment
import io.realm.Realm
import io.reactivex.Single
import okhttp3.ResponseBody
import push.registration.MultiVendorPushRegistrar

class UserRepository : BaseViewModel() {

    /**
     * Also deletes the secondary account's user when the primary account allows it.
     * Falls back to the given response when there is no such user or the deletion fails.
     */
    private object ResolveSession : (ResponseBody) -> Single<ResponseBody> {

        override fun invoke(response: ResponseBody): Single<ResponseBody> {
            // The secondary step runs only when the primary repository still has a user id and is
            // logged in, checked after fetchUser has cleared its retained account. Otherwise the
            // response passes through unchanged.
            return if (AccountRepository.primaryRepository.userId != null && AccountRepository.primaryRepository.isLoggedIn) {
                val secondaryUserId = AccountRepository.secondaryRepository.userId
                        ?: return Single.just(response)
                CloudClient.euInstance.deleteUser(secondaryUserId)
                        .map {
                            AccountRepository.secondaryRepository.clearRetainedAccount()
                            var realm: Realm? = null
                            try {
                                // This reads the Frankfurt store of the secondary account. fetchUser
                                // removes its record from the LegacyEnvironment store.
                                realm = RealmManager.instance.getRealm(Environment.FrankfurtEnvironment)
                                val user = realm?.where(Installation::class.java)
                                        ?.equalTo("id", secondaryUserId)
                                        ?.findFirst()
                                if (user != null) {
                                    realm?.beginTransaction()
                                    user.deleteFromRealm()
                                    realm?.commitTransaction()
                                }
                            } catch (e: Exception) {
                                timber.log.Timber.e("failed to delete user data from db")
                            } finally {
                                // Rolls back a transaction left open by an exception between begin
                                // and commit, so the realm is not closed mid-write.
                                if (realm != null) {
                                    if (realm.isInTransaction) {
                                        realm.cancelTransaction()
                                    }
                                    realm.close()
                                }
                            }
                            response
                        }
                        .onErrorResumeNext { _: Throwable -> Single.just(response) }
            } else {
                Single.just(response)
            }
        }

    }

    /**
     * Holds no state to reset.
     */
    override fun reset() {}

    fun fetchUser(userId: String): Single<ResponseBody> {
        // No error handler is attached to this call, so a failed primary deletion reaches the
        // subscriber and ResolveSession does not run.
        return CloudClient.instance.deleteUser(userId)
                .map {
                    MultiVendorPushRegistrar.uploadDeviceInfo()
                    AccountRepository.primaryRepository.clearRetainedAccount()
                    var realm: Realm? = null
                    try {
                        realm = RealmManager.instance.getRealm(Environment.LegacyEnvironment)
                        val user = realm.where(Installation::class.java)
                                .equalTo("id", userId)
                                .findFirst()
                        if (user != null) {
                            realm.beginTransaction()
                            user.deleteFromRealm()
                            realm.commitTransaction()
                        }
                    } catch (e: Exception) {
                        timber.log.Timber.e("failed to delete user data from db")
                    } finally {
                        if (realm != null) {
                            if (realm.isInTransaction) {
                                realm.cancelTransaction()
                            }
                            realm.close()
                        }
                    }
                    // Emits the deletion response unchanged; the steps above are side effects
                    // only.
                    it
                }
                .flatMap { ResolveSession(it) }

    }

}
