/*
 * Shows a course's lesson modules as a path of tappable cells on a three-row, horizontally
 * scrolling grid, above a header with total learning time and earned reward. initList reads
 * modules and challenge data from the presenter, fills the header and calls setPositions, which
 * gives each module a cell index and feeds the adapter. Tapping a cell opens a popup for that
 * module, and the popup's callback opens the trophy, certificate or lesson list screen. The screen
 * starts in landscape, releases orientation to the sensor after resuming, and finishes its
 * activity if turned to portrait while the onResume flag is set.
 */
package pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_module_grid

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import java.util.ArrayList

import pt.talvenor.bravon.core.kit.domain.entity.ElearningGridItem
import pt.talvenor.bravon.core.kit.domain.entity.GameChallenges
import pt.talvenor.bravon.core.kit.domain.entity.LessonModule
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.ui.adapter.game.skills.LessonModuleGridAdapter
import pt.talvenor.bravon.kit.ui.adapter.helpers.OnListTypeAdapterListener
import pt.talvenor.bravon.kit.ui.components.AppTextView
import pt.talvenor.bravon.kit.ui.dialog.DialogLessonModuleFragment
import pt.talvenor.bravon.kit.ui.views._basic.BaseFragment
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.congrats.CongratsActivity
import pt.talvenor.bravon.kit.ui.views.academy.courseDetail.modules.lesson_list.LessonListActivity
import pt.talvenor.bravon.kit.ui.views.certificate.UserCertificatePreviewActivity

/**
 * The fragment is the grid's item listener, the module dialog's callback target and the
 * container's click listener, so all three route back here.
 */
class LessonModuleGridFragment : BaseFragment<LessonModuleGridContract.Presenter>(), LessonModuleGridContract.View, SensorEventListener,
    OnListTypeAdapterListener<String>,
    DialogLessonModuleFragment.DialogLessonModuleFragmentProtocol,
    View.OnClickListener{

    /**
     * Created on the first setPositions call that has modules; later calls only hand it new
     * positions.
     */
    private var mAdapter : LessonModuleGridAdapter? = null
    /**
     * Rebuilt by setPositions and read by onItemClick to find the module, if any, placed at a
     * tapped cell index.
     */
    private var elearningGridItems : ArrayList<ElearningGridItem> = ArrayList()
    /**
     * Set in onResume and cleared in onDialogClick when a module screen is launched, so turning to
     * portrait only finishes the activity between those two points.
     */
    private var onResume : Boolean = false
    private var sensor: Sensor? = null
    private var sensorManager: SensorManager? = null

    lateinit var listModules : RecyclerView
    /**
     * Holds the open module popup so a new tap, a scroll or a background tap can dismiss it; at
     * most one is tracked.
     */
    private var dialog : DialogLessonModuleFragment? = null

    lateinit var time : AppTextView
    lateinit var reward : AppTextView
    lateinit var coins : ImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_lesson_module_grid, container, false)
        // Landscape is forced from the start; onResume and initList later hand orientation back to
        // the sensor.
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE

        sensorManager= (activity?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager)
        sensor = sensorManager?.getDefaultSensor(Sensor.TYPE_ORIENTATION)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        listModules = view.findViewById(R.id.moduleList) as RecyclerView
        time = view.findViewById(R.id.time) as AppTextView
        reward = view.findViewById(R.id.reward) as AppTextView
        coins = view.findViewById(R.id.coins) as ImageView
        view.findViewById<View>(R.id.container).setOnClickListener(this)

        super.onViewCreated(view, savedInstanceState)

    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_module_grid, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean{
        if (item.itemId == R.id.action_go_to_list) {
            activity?.finish()
        }
        return super.onOptionsItemSelected(item)
    }


    override fun onSensorChanged(event: SensorEvent?) {
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
    }

    override fun onResume() {
        super.onResume()
        // Registered here and unregistered in onPause, so the listener is only attached while
        // resumed.
        sensorManager?.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // After 2000 ms the landscape lock is lifted and the device sensor decides orientation
        // again.
        Handler().postDelayed({
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

        }, 2000)
        onResume = true
    }

    override fun onPause() {
        sensorManager?.unregisterListener(this)
        super.onPause()
    }


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Turning to portrait closes the hosting activity, but not after onDialogClick has cleared
        // the flag and before onResume sets it again.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT && onResume) {
            activity?.finish()
        }
    }



    override fun initList(list: ArrayList<LessonModule>, total: Int) {
        // Reward per completed module, converted to Int; 0 when the game, its challenges or the
        // value is missing.
        val scoreApproed = presenter?.game?.challenges?.scoreApproved?.toInt() ?: 0

        val listSize = presenter?.modules?.size ?: ArrayList<LessonModule>().size
        // Maximum reward is one score per module, e.g. 5 modules with a score of 10 gives 50.
        val valueModuleMax : Int = listSize * scoreApproed

        // Durations are summed in milliseconds, with a null duration counted as 0.
        val totalDuration = presenter?.modules?.map {it.duration ?: 0.0 }?.sum() ?: 0.0
        var countDone = 0
        presenter?.modules?.let {
            for (module in it) {
                if (module.status == LessonModule.STATUS.DONE.key) {
                    countDone++
                }
            }
        }

        var type = ""
        // Points hide the coin icon and coins show it; any other unity value leaves the label
        // empty and the icon as it was.
        if (presenter?.game?.challenges?.unity == GameChallenges.ChallengeType.POINTS.status) {
            type = getString(R.string.points)
            coins.visibility = View.GONE
        } else if (presenter?.game?.challenges?.unity == GameChallenges.ChallengeType.COINS.status) {
            type = getString(R.string.coins)
            coins.visibility = View.VISIBLE
        }
        // Fractions of a second are dropped, e.g. 3725400 ms becomes 3725 s and then the text
        // "01:02:05".
        val totalSeconds = (totalDuration / 1000).toInt()
        val hms = secondsToHoursMinutesSeconds(totalSeconds)
        val hours = hms[0]
        val minutes = hms[1]
        val seconds = hms[2]
        val timeAux = getString(R.string.time_learning) + ": " + getTimeString(hours, minutes, seconds)
        time.text = timeAux


        // With 2 done modules and a score of 10 this gives 20, so the label reads "20/50" followed
        // by the type.
        val reward2 = countDone * scoreApproed

        val rewardAux = "" + reward2 + "/" + valueModuleMax + " " + type
        reward.text = rewardAux
        setPositions()

        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR

    }

    override fun addToList(list: ArrayList<LessonModule>, total: Int) {
    }

    override fun setList(list: ArrayList<LessonModule>, total: Int) {
    }


    override fun showList() {
    }

    override fun showNoContent(isOnline: Boolean) {
    }

    /**
     * The position is a grid cell index, not a module index; the loop looks for the item that
     * setPositions placed at that cell.
     */
    override fun onItemClick(view: View, position: Int, item: String) {
        for (element in elearningGridItems) {
            val location = IntArray(2)
            view.getLocationInWindow(location)
            val x = location[0]
            val y = location[1]
            val elementPosition = element.position
            if (elementPosition != null && elementPosition == position) {
                dialog?.dismiss()
                // Any previous popup is dismissed first; the tapped view's window coordinates and
                // size go to the dialog, and a missing module falls back to an empty LessonModule.
                dialog = DialogLessonModuleFragment.showInstance(childFragmentManager, false,
                    element.module ?: LessonModule(), x, y, view.width, view.height, this)
                return
            }
        }

        // A cell with no module just closes the open popup.
        dialog?.dismiss()
    }

    override fun onItemLongClick(view: View, position: Int, item: String) {
    }

    override fun onScroll(view: View, position: Int) {
        // The popup was built from window coordinates taken at tap time, so scrolling closes it.
        dialog?.dismiss()
    }

    override fun onScrollEnd(view: View, position: Int, last: String) {
    }


    override fun onDialogClick(module: LessonModule) {
        // Locked modules ignore the click, and the onResume flag stays set.
        if (module.status != LessonModule.STATUS.LOCKED.key) {
            if (module.type == LessonModule.TYPE.TROPHY.key) {
                // Trophy modules open the congrats screen and certificate modules the certificate
                // preview; neither waits for a result.
                CongratsActivity
                    .startIntent(getContext(), module)
                animNewPopupView()
            } else if (module.type == LessonModule.TYPE.CERTIFICATE.key) {
                UserCertificatePreviewActivity.startIntent(getContext(), module.certificate)
                animNewPopupView()
            } else if (presenter != null) {
                val course = presenter!!.course
                val bundle = LessonListActivity.initIntent(getContext(), course, module, presenter?.nextTrophyModule)
                // The request code must match the check in onActivityResult.
                startActivityForResult(bundle, LessonListActivity.REQUEST_CODE)
                animNewPopupView()
            }
            // Cleared so that a rotation while the next screen opens does not finish this
            // activity; onResume sets it again on return.
            onResume = false

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful return from the lesson list reloads the modules, and the host
        // activity's own result is set to OK so its caller sees the change too.
        if (requestCode == LessonListActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK){
            presenter?.loadList(-1, -1, false)
            activity?.setResult(Activity.RESULT_OK)
        }

    }


    override fun onClick(v: View?) {
        if (v?.id == R.id.container) {
            dialog?.dismiss()
        }
    }

    // Lays the modules out in a snake pattern over a three-row horizontal grid
    private fun setPositions() {
        // With no modules nothing is laid out and no adapter is created.
        val modules = presenter?.modules ?: ArrayList()
        if (modules.size == 0) return

        elearningGridItems = ArrayList()

        val firstElement = ElearningGridItem()
        firstElement.module = modules.first()
        firstElement.position = 0

        elearningGridItems.add(firstElement)

        // incremento is the column, resto the row within it and inverterlinha the direction flag;
        // every index is incremento * 3 + resto.
        var incremento = 1
        var resto = 0
        var inverterlinha = true

        // Ten modules give indices 0, 3, 6, 7, 8, 11, 14, 13, 12, 15: even columns are walked
        // through all three rows, odd columns hold one step on the row where the previous run
        // ended.
        val newList = modules.subList(1, modules.size)
        for (module in newList) {
            val element = ElearningGridItem()
            element.module = module

            // In an even column the row moves one step per module, down when inverterlinha is
            // false and up when true, and the column advances once the end row is reached.
            if (incremento % 2 == 0) {
                element.position = incremento * 3 + resto
                elearningGridItems.add(element)
                if (resto == 0) {
                    if (inverterlinha) {
                        incremento += 1
                    } else {
                        resto += 1
                    }
                } else if (resto == 1) {
                    if (inverterlinha) {
                        resto -= 1
                    } else {
                        resto += 1
                    }
                } else if (resto == 2) {
                    if (inverterlinha) {
                        resto -= 1

                    } else {
                        incremento += 1
                    }
                }

            } else {
                // The next even column starts at row 0 if inverterlinha was true, else at row 2,
                // and the direction then flips.
                element.position = incremento * 3 + resto
                elearningGridItems.add(element)
                if (inverterlinha) {
                    resto = 0
                    incremento += 1
                } else {
                    resto = 2
                    incremento += 1
                }

                inverterlinha = !inverterlinha
            }

        }

        // One empty string per cell, (incremento + 1) * 3 in total, which covers column
        // incremento; ten modules end with incremento 6 and give 21 cells.
        val dumbList = ArrayList<String>()
        for (index in 0 until (incremento + 1) * 3) {
            dumbList.add("")
        }
        // Later calls only update item positions on the existing adapter; the cell list built
        // above is used only when the adapter is first created.
        mAdapter?.setPositions(elearningGridItems) ?:
        run {
            mAdapter = LessonModuleGridAdapter(getContext(), dumbList, elearningGridItems, this)
            listModules!!.setHasFixedSize(true)
            // Three spans laid out horizontally, so with equal cell sizes index i lands in column
            // i / 3 and row i % 3.
            val layoutManager = StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.HORIZONTAL)
            listModules!!.layoutManager = layoutManager
            listModules!!.adapter = this.mAdapter
        }
    }

    private fun secondsToHoursMinutesSeconds(seconds: Int): ArrayList<Int> {
        // e.g. 3725 s gives 1 hour, remainder 125, then 2 minutes and 5 seconds.
        val hrs = seconds / 3600
        var remainder = seconds % 3600
        val min = remainder / 60
        remainder %= 60
        val sec = remainder
        return arrayListOf(hrs, min, sec)
    }

    private fun getTimeString(hours: Int, minutes: Int, seconds: Int): String {
        var formattedHours = "" + hours
        var formattedMinutes = "" + minutes
        var formattedSeconds = "" + seconds
        // Each part is padded to two digits only below 10; 100 hours or more prints with all its
        // digits.
        if (hours < 10) formattedHours = "0$hours"
        if (minutes < 10) formattedMinutes = "0$minutes"
        if (seconds < 10) formattedSeconds = "0$seconds"
        return "$formattedHours:$formattedMinutes:$formattedSeconds"
    }
    companion object {
        val TAG: String = LessonModuleGridFragment::class.java.name
        fun newInstance() : LessonModuleGridFragment {
            // The arguments bundle is set but left empty; the grid's data comes from the
            // presenter.
            val args = Bundle()
            val fragment = LessonModuleGridFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
