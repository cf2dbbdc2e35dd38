/*
 * Shows the audio outputs from the Twilio AudioSwitch library as a tappable list and marks the
 * selected one with an indicator image. Each row binds the device name, an icon chosen by device
 * type and a click handler that passes the device to onDeviceSelected. The adapter never changes
 * selectedAudioDevice itself, so the caller must push the new state back through updateAudioSource
 * to move the mark.
 */
package com.seltafen.fitness.ui.livesession.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.twilio.audioswitch.AudioDevice

class VideoCallAudioDeviceAdapter(
    var audioDevices: List<AudioDevice>,
    var selectedAudioDevice: AudioDevice?,
    var onDeviceSelected: (AudioDevice) -> Unit
) :
    RecyclerView.Adapter<VideoCallAudioDeviceAdapter.DeviceViewHolder>() {

    inner class DeviceViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bind(audioDevice: AudioDevice) {
            itemView.findViewById<AppCompatTextView>(R.id.tv_device_name).text =
                audioDevice.name
            // Equality with the selected device decides the mark, and INVISIBLE rather than GONE
            // keeps marked and unmarked rows laid out the same.
            if (selectedAudioDevice == audioDevice) {
                itemView.findViewById<AppCompatImageView>(R.id.iv_selected).visibility = View.VISIBLE
            } else {
                itemView.findViewById<AppCompatImageView>(R.id.iv_selected).visibility = View.INVISIBLE
            }
            // Any type other than a Bluetooth or wired headset, such as the earpiece, falls
            // through to the speaker icon.
            itemView.findViewById<AppCompatImageView>(R.id.iv_icon).setImageResource(
                if (audioDevice is AudioDevice.BluetoothHeadset) R.drawable.ic_call_bluetooth
                else if (audioDevice is AudioDevice.WiredHeadset) R.drawable.ic_call_headphones
                else if (audioDevice is AudioDevice.Speakerphone) R.drawable.ic_call_speaker
                else R.drawable.ic_call_speaker
            )
            itemView.setOnClickListener {
                onDeviceSelected.invoke(audioDevice)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceViewHolder =
        DeviceViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_audio_device,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: DeviceViewHolder, position: Int) =
        holder.bind(audioDevices[position])

    override fun getItemCount(): Int = audioDevices.size

    /**
     * Replaces both the list and the selection, then rebinds every row so the indicator moves.
     */
    fun updateAudioSource(audioDevice: List<AudioDevice>, selectedDevice: AudioDevice?) {
        audioDevices = audioDevice
        selectedAudioDevice = selectedDevice
        notifyDataSetChanged()
    }
}
