package app.device

import alexa.AlexaApi
import alexa.ErrorMapper
import app.activity.ActivityStack
import app.cloud.CloudClient
import app.context.UserRepository
import app.device3.DeviceController
import app.device3.DeviceManager
import com.dorrinia.android.common_models.moshi.DeviceMoshi
import com.dorrinia.android.common_models.moshi.PageMoshi
import error.ErrorCode
import h9.a_2
import j5.b_2
import j5.k_2
import j5.n_2
import j5.r_2
import x7.i0_2
import x7.j0_2

class DeviceListViewModel {
    
    private object AcceptInvitationErrorHandler : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            a_2.a("accept invitation failed")
            // Other throwables are only logged. The warning is skipped when no activity is
            // current.
            if (throwable is d9.j_2) {
                val error = ErrorMapper.toDeviceError(throwable)
                // Session errors: ask the foreground activity to warn that the login has expired
                if (error?.error == ErrorCode.INVALID_USER_ID ||
                    error?.error == ErrorCode.INVALID_REFRESH_TOKEN ||
                    error?.error == ErrorCode.NO_LOGIN_INFO
                ) {
                    ActivityStack.getInstance().currentActivityRef?.get()?.showLoginExpiredWarning()
                }
            }
        }
    }

    private object NoOpDeviceConsumer : (DeviceMoshi) -> Unit {
        override fun invoke(device: DeviceMoshi) {
        }
    }

    private class UpdateDeviceAndSync(
        private val cloudClient: CloudClient,
        private val userRepository: UserRepository,
        private val viewModel: DeviceListViewModel
    ) : (DeviceMoshi) -> k_2<out j0_2> {
        /**
         * The alias update runs before the unshare request is built, so it still happens if that
         * request later fails. Throws if no user id is stored.
         */
        override fun invoke(device: DeviceMoshi): k_2<out j0_2> {
            updateDeviceAlias(viewModel, device)
            return cloudClient.unshareDevice(
                device.deviceId,
                userRepository.userId!!
            ).y()
        }
    }

    private class ListUpdateHandler(
        private val refresh: Boolean,
        private val viewModel: DeviceListViewModel
    ) : (List<j0_2>) -> Unit {
        /**
         * The results are not inspected. The list reloads only when refresh was requested.
         */
        override fun invoke(unshareResults: List<j0_2>) {
            if (refresh) {
                viewModel.loadDeviceData2()
            }
        }
    }

    private class DeviceExistsPredicate(
        private val devices: List<DeviceMoshi>
    ) : (DeviceMoshi) -> Boolean {
        /**
         * Matches on deviceId alone, so a changed copy of a listed device still counts as present.
         * An empty list never matches.
         */
        override fun invoke(device: DeviceMoshi): Boolean {
            return devices.any { it.deviceId == device.deviceId }
        }
    }

    private object NoOpResultConsumer : (b_2) -> Unit {
        override fun invoke(result: b_2) {
        }
    }

    private object BroadcastReadFlagErrorHandler : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            a_2.a("updateBroadcastMessageReadFlag failed")
            // Other throwables are only logged. The warning is skipped when no activity is
            // current.
            if (throwable is d9.j_2) {
                val error = ErrorMapper.toDeviceError(throwable)
                // Session errors: ask the foreground activity to warn that the login has expired
                if (error?.error == ErrorCode.INVALID_USER_ID ||
                    error?.error == ErrorCode.INVALID_REFRESH_TOKEN ||
                    error?.error == ErrorCode.NO_LOGIN_INFO
                ) {
                    ActivityStack.getInstance().currentActivityRef?.get()?.showLoginExpiredWarning()
                }
            }
        }
    }

    private object FetchMessageErrorHandler : (Throwable) -> Unit {
        override fun invoke(throwable: Throwable) {
            a_2.a("fetch message failed")
            // Other throwables are only logged. The warning is skipped when no activity is
            // current.
            if (throwable is d9.j_2) {
                val error = ErrorMapper.toDeviceError(throwable)
                // Session errors: ask the foreground activity to warn that the login has expired
                if (error?.error == ErrorCode.INVALID_USER_ID ||
                    error?.error == ErrorCode.INVALID_REFRESH_TOKEN ||
                    error?.error == ErrorCode.NO_LOGIN_INFO
                ) {
                    ActivityStack.getInstance().currentActivityRef?.get()?.showLoginExpiredWarning()
                }
            }
        }
    }

    private class RemoveDeviceAndRefresh(
        private val device: DeviceMoshi,
        private val viewModel: DeviceListViewModel
    ) : (DeviceMoshi) -> b_2 {
        /**
         * The controller is looked up by the device given to the constructor, not by the argument.
         * If no controller is reachable, pausing is skipped but the list is still reloaded.
         */
        override fun invoke(removedDevice: DeviceMoshi): b_2 {
            val controller = DeviceManager.getInstance().getDeviceRef(device)?.get()
            controller?.pauseSweep()
            viewModel.loadDeviceData2()
            return b_2.d()
        }
    }

    private class ReloadDeviceAfterResult(
        private val controller: DeviceController,
        private val device: DeviceMoshi
    ) : (b_2) -> r_2<out b_2> {
        override fun invoke(result: b_2): r_2<out b_2> {
            return checkAlexaLink(controller, device)
                .i()
                .s(b_2.d())
        }
    }

    private class FetchDevicePage(
        private val cloudClient: CloudClient
    ) : (Int) -> k_2<out List<DeviceMoshi>> {
        override fun invoke(page: Int): k_2<out List<DeviceMoshi>> {
            // Throws if no access token is stored, before any request is made.
            val accessToken = UserRepository.getInstance().accessToken!!
            return cloudClient
                .listDevices(accessToken, null, page, 20)
                .i { PageToDeviceListMapper(it) }
                .y()
        }
    }

    private object PageToDeviceListMapper : (PageMoshi<DeviceMoshi>) -> r_2<out List<DeviceMoshi>> {
        /**
         * Only the page content is kept. Any other data on the page is dropped.
         */
        override fun invoke(pageMoshi: PageMoshi<DeviceMoshi>): r_2<out List<DeviceMoshi>> {
            return n_2.l(pageMoshi.content)
        }
    }

    private class UnbindDeviceFlow(
        private val controller: DeviceController,
        private val device: DeviceMoshi
    ) : (b_2) -> r_2<out b_2> {
        override fun invoke(result: b_2): r_2<out b_2> {
            // The upload is skipped in the Frankfurt region, or while the access token is valid.
            if (controller.isFrankfurtRegion() || UserRepository.getInstance().hasValidAccessToken()) {
                return n_2.l(b_2.d())
            } else {
                // Upload a copy of the device with two of its fields cleared; failures are ignored
                return CloudClient.getInstance()
                    .updateDevice(device.deviceId, device.copy(ownerId = null, ownerName = null))
                    .m { ReturnUnitMapper(it) }
                    .o { ErrorToSuccessMapper(it) }
            }
        }
    }

    private object ReturnUnitMapper : (DeviceMoshi) -> b_2 {
        override fun invoke(device: DeviceMoshi): b_2 {
            return b_2.d()
        }
    }

    private object ErrorToSuccessMapper : (Throwable) -> r_2<out b_2> {
        override fun invoke(throwable: Throwable): r_2<out b_2> {
            return n_2.l(b_2.d())
        }
    }

    private class AppendDeviceList(
        private val devices: List<DeviceMoshi>
    ) : (List<DeviceMoshi>) -> r_2<out List<DeviceMoshi>> {
        /**
         * Builds a new list, so neither input is changed. Earlier devices come first, then the new
         * page: two devices plus a page of three gives five, in that order.
         */
        override fun invoke(pageDevices: List<DeviceMoshi>): r_2<out List<DeviceMoshi>> {
            val combined = ArrayList<DeviceMoshi>()
            combined.addAll(devices)
            combined.addAll(pageDevices)
            return n_2.l(combined)
        }
    }

    private object ParseStringToModel : (String) -> i0_2 {
        override fun invoke(token: String): i0_2 {
            return AlexaApi.refreshAccessToken(token)
        }
    }

    private class DeviceIdMatchPredicate(
        private val devices: List<DeviceMoshi>
    ) : (DeviceMoshi) -> Boolean {
        /**
         * Matches on deviceId alone. An empty list never matches.
         */
        override fun invoke(device: DeviceMoshi): Boolean {
            return devices.any { it.deviceId == device.deviceId }
        }
    }
}
