/*
 * Drives the action buttons shown over the map editor. applyControlMode picks which of nine image
 * buttons are visible for the current map mode and recentres them with constraint biases. onClick
 * routes taps on those buttons to a weakly held callback. The panel also sets the fan and mop
 * icons for a smart-partition area label, using bitmaps supplied earlier through setSweepFanMode
 * and setMopMode when an area inherits its setting. The mode passed to applyControlMode is kept in
 * controlMode so callers can read it back.
 */
package com.dorrinia.android.robohome.views.device

import ai.taldabex.android.vacuum.R
import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import app.map.ActivityCallbackL
import app.map.MapEditMode
import app.map.VacuumImageControlMode as MapControlMode
import app.mqtt.model.FanSpeed
import app.mqtt.model.SweepFanMode
import app.ui.binding.VacuumImageControlPanelBinding
import com.dorrinia.android.robohome.views.controls.map_view.MapToolMode
import java.lang.ref.WeakReference

class VacuumImageControlPanel : FrameLayout, View.OnClickListener {

  /**
   * Read-only outside the class and changed only by applyControlMode, which callers must invoke
   * for the buttons to match it.
   */
  var controlMode: MapControlMode = MapControlMode.VIRTUAL_WALL
    private set
  /**
   * Held weakly so the panel does not keep the callback target alive; while it is null or
   * collected, every tap is ignored.
   */
  var delegate: WeakReference<ActivityCallbackL>? = null

  /**
   * Bitmap drawn for a mop mode of INHERIT; it stays null until setMopMode is called.
   */
  private var mopModeBitmap: Bitmap? = null
  private val controlLayout: ConstraintLayout
  private val addView: ImageView
  private val deleteView: ImageView
  private val editView: ImageView
  private val nameView: ImageView
  private val smartPartitionRecalcView: ImageView
  private val uploadPictureView: ImageView
  private val smartPartitionAreaChooseView: ImageView
  private val smartPartitionAreaFanModeView: ImageView
  private val smartPartitionAreaMopModeView: ImageView
  /**
   * Bitmap drawn for a fan mode of INHERIT; it stays null until setSweepFanMode is called.
   */
  private var sweepFanBitmap: Bitmap? = null

  constructor(context: Context, attrs: AttributeSet) : this(
          context,
          attrs,
          0,
          0
  )

  constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
          super(context, attrs, defStyleAttr, defStyleRes) {

    val binding = VacuumImageControlPanelBinding.inflate(LayoutInflater.from(context), this, true)
    // The root is cast because applyControlMode edits its constraints; the cast throws at
    // construction if the layout root is not a ConstraintLayout.
    controlLayout = binding.root as ConstraintLayout
    addView = binding.addImage
    deleteView = binding.deleteImage
    editView = binding.editImage
    nameView = binding.nameImage
    smartPartitionRecalcView = binding.smartPartitionRecalcImage
    uploadPictureView = binding.uploadPictureImage
    smartPartitionAreaChooseView = binding.smartPartitionAreaChooseImage
    smartPartitionAreaFanModeView = binding.smartPartitionAreaFanModeImage
    smartPartitionAreaMopModeView = binding.smartPartitionAreaMopModeImage

    // All nine buttons share this one listener, and onClick tells them apart by view id.
    addView.setOnClickListener(this@VacuumImageControlPanel)
    deleteView.setOnClickListener(this@VacuumImageControlPanel)
    editView.setOnClickListener(this@VacuumImageControlPanel)
    nameView.setOnClickListener(this@VacuumImageControlPanel)
    smartPartitionRecalcView.setOnClickListener(this@VacuumImageControlPanel)
    uploadPictureView.setOnClickListener(this@VacuumImageControlPanel)
    smartPartitionAreaChooseView.setOnClickListener(this@VacuumImageControlPanel)
    smartPartitionAreaFanModeView.setOnClickListener(this@VacuumImageControlPanel)
    smartPartitionAreaMopModeView.setOnClickListener(this@VacuumImageControlPanel)
  }

  /**
   * Starts by hiding all nine buttons so nothing from the previous mode stays on screen, and each
   * case then shows its own set. Combinations not matched below, such as REGION_NON_CHOSEN with a
   * null editMode, end with every button hidden.
   */
  fun applyControlMode(controlMode: MapControlMode, toolMode: MapToolMode? = null, editMode: MapEditMode? = null) {
    this.controlMode = controlMode
    addView.visibility = View.GONE
    deleteView.visibility = View.GONE
    editView.visibility = View.GONE
    nameView.visibility = View.GONE
    uploadPictureView.visibility = View.GONE
    smartPartitionRecalcView.visibility = View.GONE
    smartPartitionAreaChooseView.visibility = View.GONE
    smartPartitionAreaFanModeView.visibility = View.GONE
    smartPartitionAreaMopModeView.visibility = View.GONE
    // The set is copied from the layout's current constraints, so biases applied by an earlier
    // call stay in place unless a case overrides them. The drawing modes apply no set at all, so
    // the upload button sits wherever the current constraints put it.
    val set = ConstraintSet()
    set.clone(controlLayout)
    when (controlMode) {
      MapControlMode.VIRTUAL_WALL -> {
        // A horizontal bias of 0.5 centres the single visible button within its constraints.
        set.setHorizontalBias(R.id.image_add, 0.5f)
        set.applyTo(controlLayout)
        addView.visibility = View.VISIBLE
      }
      // What is shown depends on the kind of area being edited and, for sweep areas, on whether
      // the map is only displaying or is drawing.
      MapControlMode.REGION_NON_CHOSEN -> {
        when (editMode) {
          MapEditMode.FORBIDDEN_AREA -> {
            set.setHorizontalBias(R.id.image_add, 0.5f)
            set.applyTo(controlLayout)
            addView.visibility = View.VISIBLE
          }
          MapEditMode.SWEEP_AREA -> {
            when (toolMode) {
              MapToolMode.SHOW -> {
                set.setHorizontalBias(R.id.image_edit, 0.5f)
                set.applyTo(controlLayout)
                editView.visibility = View.VISIBLE
              }
              MapToolMode.SWEEP -> {
                set.setHorizontalBias(R.id.image_add, 0.5f)
                set.applyTo(controlLayout)
                addView.visibility = View.VISIBLE
              }
              else -> {
              }
            }
          }
          else -> {
          }
        }
      }
      MapControlMode.REGION_CHOSEN -> {
        when (toolMode) {
          MapToolMode.SHOW -> {
            set.setHorizontalBias(R.id.image_edit, 0.5f)
            set.applyTo(controlLayout)
            editView.visibility = View.VISIBLE
          }
          else -> {
            // Any tool mode other than SHOW, including null, gets three buttons spread at biases
            // 0.35, 0.5 and 0.65: delete on the left, add in the centre and name on the right.
            set.setHorizontalBias(R.id.image_add, 0.5f)
            set.setHorizontalBias(R.id.image_delete, 0.35f)
            set.setHorizontalBias(R.id.image_name, 0.65f)
            set.applyTo(controlLayout)
            addView.visibility = View.VISIBLE
            deleteView.visibility = View.VISIBLE
            nameView.visibility = View.VISIBLE
          }
        }
      }
      MapControlMode.SMART_PARTITION,
      MapControlMode.SMART_PARTITION_RECLAC -> {
        // Both smart-partition modes show the same three buttons at biases 0.3, 0.5 and 0.7.
        set.setHorizontalBias(R.id.image_edit, 0.3f)
        set.setHorizontalBias(R.id.image_smart_partition_area_choose, 0.5f)
        set.setHorizontalBias(R.id.image_smart_partition_recalc, 0.7f)
        set.applyTo(controlLayout)
        editView.visibility = View.VISIBLE
        smartPartitionAreaChooseView.visibility = View.VISIBLE
        smartPartitionRecalcView.visibility = View.VISIBLE
      }
      MapControlMode.SMART_PARTITION_EDIT -> {
        set.setHorizontalBias(R.id.image_add, 0.5f)
        set.applyTo(controlLayout)
        addView.visibility = View.VISIBLE
      }
      MapControlMode.SMART_PARTITION_AREA_LABEL -> {
        // Only the name button is repositioned; the fan and mop buttons keep whatever bias the
        // layout or an earlier call gave them.
        set.setHorizontalBias(R.id.image_name, 0.35f)
        set.applyTo(controlLayout)
        nameView.visibility = View.VISIBLE
        smartPartitionAreaFanModeView.visibility = View.VISIBLE
        smartPartitionAreaMopModeView.visibility = View.VISIBLE
      }
      // Drawing a path: the path can also come from a picture.
      MapControlMode.DRAWING_SWEEP,
      MapControlMode.DRAWING_SWEEP_ADD -> uploadPictureView.visibility = View.VISIBLE
      else -> {
      }
    }
  }


  /**
   * Dispatches by the clicked view's id; the four smart-partition ids are grouped here and then
   * split again in the inner when, and unknown ids are ignored.
   */
  override fun onClick(view: View?) {
    this.delegate?.get()?.let { delegate ->
      when (val viewId = view?.id) {
        R.id.image_add -> {
          delegate.onAddClick()
        }
        R.id.image_delete -> {
          delegate.onDeleteClick()
        }
        R.id.image_edit -> {
          delegate.onEditClick()
        }
        R.id.image_name -> {
          delegate.onNameClick()
        }
        R.id.image_upload_picture -> {
          delegate.onUploadPictureClick()
        }
        R.id.image_smart_partition_recalc,
        R.id.image_smart_partition_area_choose,
        R.id.image_smart_partition_area_fan_mode,
        R.id.image_smart_partition_area_mop_mode -> {
          when (viewId) {
            R.id.image_smart_partition_recalc -> delegate.onSmartPartitionRecalcClick()
            R.id.image_smart_partition_area_choose -> delegate.onSmartPartitionAreaChooseClick()
            R.id.image_smart_partition_area_fan_mode -> delegate.onSmartPartitionAreaFanModeClick()
            R.id.image_smart_partition_area_mop_mode -> delegate.onSmartPartitionAreaMopModeClick()
            else -> {}
          }
        }
        else -> {
        }
      }
    }
  }

  /**
   * Only stores the bitmap; it appears the next time setSmartAreaMopMode is called with INHERIT.
   */
  fun setMopMode(mode: Bitmap) {
    this.mopModeBitmap = mode
  }

  /**
   * Maps the four fixed fan levels to their icons. INHERIT shows the bitmap stored by
   * setSweepFanMode, which is null if that has not been called yet. Any other value leaves the
   * icon unchanged.
   */
  fun setSmartAreaFanMode(fan: SweepFanMode) {
    when (fan) {
      SweepFanMode.SILENCE -> {
        this.smartPartitionAreaFanModeView.setImageResource(R.mipmap.activity_device_fan_mode_1)
      }
      SweepFanMode.NORMAL -> {
        this.smartPartitionAreaFanModeView.setImageResource(R.mipmap.activity_device_fan_mode_2)
      }
      SweepFanMode.HIGH -> {
        this.smartPartitionAreaFanModeView.setImageResource(R.mipmap.activity_device_fan_mode_3)
      }
      SweepFanMode.FULL -> {
        this.smartPartitionAreaFanModeView.setImageResource(R.mipmap.activity_device_fan_mode_4)
      }
      SweepFanMode.INHERIT -> {
        this.smartPartitionAreaFanModeView.setImageBitmap(sweepFanBitmap)
      }
      else -> {
      }
    }
  }

  /**
   * Uses the same scheme for the mop icon: five fixed levels map to icons, INHERIT shows the
   * bitmap from setMopMode, and any other value changes nothing.
   */
  fun setSmartAreaMopMode(mode: FanSpeed) {
    when (mode) {
      FanSpeed.NONE -> {
        this.smartPartitionAreaMopModeView.setImageResource(R.mipmap.activity_device_mop_mode_none)
      }
      FanSpeed.SLOW -> {
        this.smartPartitionAreaMopModeView.setImageResource(R.mipmap.activity_device_mop_mode_slow)
      }
      FanSpeed.NORMAL -> {
        this.smartPartitionAreaMopModeView.setImageResource(R.mipmap.activity_device_mop_mode_normal)
      }
      FanSpeed.FAST -> {
        this.smartPartitionAreaMopModeView.setImageResource(R.mipmap.activity_device_mop_mode_fast)
      }
      FanSpeed.MAX -> {
        this.smartPartitionAreaMopModeView.setImageResource(R.mipmap.activity_device_mop_mode_max)
      }
      FanSpeed.INHERIT -> {
        this.smartPartitionAreaMopModeView.setImageBitmap(mopModeBitmap)
      }
      else -> {
      }
    }
  }

  /**
   * Only stores the bitmap; it appears the next time setSmartAreaFanMode is called with INHERIT.
   */
  fun setSweepFanMode(mode: Bitmap) {
    this.sweepFanBitmap = mode
  }
}
