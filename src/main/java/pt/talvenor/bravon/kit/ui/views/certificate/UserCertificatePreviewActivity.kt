/*
 * Opens a preview screen for one course certificate taken from the launch intent, and finishes at
 * once when none was passed. onCreate reuses or adds the preview fragment, then builds a new
 * presenter for it, and the presenter's init registers itself on the fragment. The companion
 * builds and starts the launch intent under a single extra key.
 */
package pt.talvenor.bravon.kit.ui.views.certificate

import android.content.Context
import android.content.Intent
import android.os.Bundle
import pt.talvenor.bravon.core.kit.domain.entity.CourseCertificate
import pt.talvenor.bravon.kit.ui.views.Injection
import pt.talvenor.bravon.kit.ui.views._basic.BasicActivity

class UserCertificatePreviewActivity : BasicActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setModeDefault(MODE_BACK)
        initConfig()

        (getBundleValue(CERTIFICATE) as CourseCertificate?)?.let { certificate ->
            run {
                // On recreation the restored fragment is reused and given a new presenter.
                val restored = savedInstanceState?.let {
                    supportFragmentManager.findFragmentByTag(UserCertificatePreviewFragment.TAG) as? UserCertificatePreviewFragment
                }
                val fragment = restored ?: UserCertificatePreviewFragment.newInstance()
                // The fragment is added only when none was restored, so recreation does not stack
                // a second copy; the title is the course name, or empty when the course or its
                // name is null.
                if (restored == null) replaceFragment(fragment, UserCertificatePreviewFragment.TAG,
                                certificate.course?.name ?: "", MODE_DEFAULT)

                // The presenter is not kept in a field; the fragment holds it once setPresenter
                // runs in the presenter's init.
                UserCertificatePreviewPresenter(fragment,
                                                certificate,
                                                Injection.providePrintManager(applicationContext),
                                                Injection.provideSchedulerProvider())
            }
        } ?: kotlin.run { finish() }
    }

    companion object {
        private const val CERTIFICATE: String = "UserCertificatePreviewActivity.CERTIFICATE"

        fun initIntent(context: Context?, certificate: CourseCertificate?): Intent {
            val intent = Intent(context, UserCertificatePreviewActivity::class.java)
            intent.putExtra(CERTIFICATE, certificate)
            return intent
        }

        fun startIntent(context: Context?, certificate: CourseCertificate?) {
            // A null context makes this a no-op.
            context?.let {
                it.startActivity(initIntent(it, certificate))
            }
        }
    }
}
