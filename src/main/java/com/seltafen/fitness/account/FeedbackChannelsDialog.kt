/*
 * A bottom sheet that lists feedback channels followed by a cancel row. Tapping a channel opens
 * its url in an external app and then closes the sheet. instance() stores the channels in the
 * arguments, and onViewCreated reads them, builds the cells and hands them to the adapter. The
 * dialog itself is the adapter's click listener, so each tap arrives in onCellClick.
 */
package com.seltafen.fitness.account

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.R
import com.seltafen.fitness.ui.cell.CancelCell
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.seltafen.repository.data.FeedbackChannel
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class FeedbackChannelsDialog : BottomSheetDialogFragment(), OnCellClickListner {

    companion object {
        const val KEY_FEEDBACK_CHANNELS = "key_feedback_channels"
        fun instance(channels: ArrayList<FeedbackChannel>): FeedbackChannelsDialog {
            return FeedbackChannelsDialog().apply {
                arguments = Bundle().apply {
                    putParcelableArrayList(KEY_FEEDBACK_CHANNELS, channels)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_feedback_channels, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val adapter = FeedbackChannelAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // With no arguments or no stored list, the adapter stays empty, with not even the cancel
        // row.
        arguments?.getParcelableArrayList<FeedbackChannel>(KEY_FEEDBACK_CHANNELS)?.let { channels ->
            val list = mutableListOf<Cell>().apply {
                addAll(channels.map { FeedbackChannelCell(it) })
                // The cancel row always comes after every channel.
                add(CancelCell())
            }
            adapter.setData(list)
        }
    }

    override fun onCellClick(cell: Cell) {
        when (cell) {
            is FeedbackChannelCell -> {
                // A channel without a url only closes the sheet.
                cell.channel.url?.let { url ->
                    openLink(url)
                }
                dismiss()
            }
            is CancelCell -> {
                dismiss()
            }
            else -> {
                // no-op
            }
        }
    }

    private fun openLink(link: String) {
        // ACTION_VIEW with the parsed Uri lets the system choose which app opens the link.
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(link)
        }.also {
            // A link that no installed app can handle is ignored.
            try {
                startActivity(it)
            } catch (e: ActivityNotFoundException) {
                // no-op
            }
        }
    }
}
