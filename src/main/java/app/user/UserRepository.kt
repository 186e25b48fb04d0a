package app.user

import account.AccountRepository
import api.ActivateResult
import app.activity.BaseViewModel
import app.cloud.CloudClient
import app.device.model.Installation
import app.realm.RealmManager
import environment.Environment2
import io.realm.Realm
import j5.n_2
import push.registration.MultiVendorPushRegistrar

class UserRepository : BaseViewModel() {

    /**
     * Also deletes the secondary account's user when the primary account allows it.
     * Falls back to the given response when there is no such user or the deletion fails.
     */
    private object ResolveSession : (ActivateResult) -> n_2<ActivateResult> {

        override fun invoke(response: ActivateResult): n_2<ActivateResult> {
            // The secondary account is cleaned up only when the primary account is logged in and
            // not anonymous. Otherwise the response passes through unchanged.
            return if (!AccountRepository.primary().isAnonymous() && AccountRepository.primary().isLoggedIn()) {
                // If the secondary account has no user id, there is nothing to delete, so the
                // response is returned as is.
                val secondaryUserId = AccountRepository.secondary().getUserId()
                        ?: return n_2.l(response)
                CloudClient.getSecondaryInstance().deleteUser(secondaryUserId)
                        .m {
                            AccountRepository.secondary().clearRetainedAccount()
                            var realm: Realm? = null
                            try {
                                // This reads the CurrentEnvironment store. fetchUser removes its
                                // record from the LegacyEnvironment store.
                                realm = RealmManager.getInstance().getRealm(Environment2.CurrentEnvironment)
                                val user = realm?.f1(Installation::class.java)
                                        ?.c("id", secondaryUserId)
                                        ?.e()
                                if (user != null) {
                                    realm?.a()
                                    user.B0()
                                    realm?.s()
                                }
                            } catch (e: Exception) {
                                // A database failure is only logged. The original response is
                                // still returned.
                                h9.a_2.c("failed to delete user data from db")
                            } finally {
                                // The realm is closed here even when the lookup or removal threw.
                                if (realm != null) {
                                    if (realm.D0()) {
                                        realm.e()
                                    }
                                    realm.close()
                                }
                            }
                            // The deletion result is discarded, and the caller gets the response
                            // that came in.
                            response
                        }
                        .o { n_2.l(response) }
            } else {
                n_2.l(response)
            }
        }

    }

    fun reset() {}

    /**
     * Deletes the user on the primary cloud instance and removes its Installation record from the
     * legacy store. The result is then passed to ResolveSession.
     */
    fun fetchUser(userId: String): n_2<ActivateResult> {
        return CloudClient.getInstance().deleteUser(userId)
                .m {
                    MultiVendorPushRegistrar.uploadDeviceInfo()
                    AccountRepository.primary().clearRetainedAccount()
                    var realm: Realm? = null
                    try {
                        realm = RealmManager.getInstance().getRealm(Environment2.LegacyEnvironment)
                        val user = realm.f1(Installation::class.java)
                                .c("id", userId)
                                .e()
                        if (user != null) {
                            realm.a()
                            user.B0()
                            realm.s()
                        }
                    } catch (e: Exception) {
                        // The error is only logged, so the deletion result below is still
                        // returned.
                        h9.a_2.c("failed to delete user data from db")
                    } finally {
                        if (realm != null) {
                            if (realm.D0()) {
                                realm.e()
                            }
                            realm.close()
                        }
                    }
                    // The deletion result is passed on unchanged.
                    it
                }
                .i(ResolveSession)

    }

}
