/*
 * Shows a bottom sheet that lists chat groups and lets the user switch the active one. Group
 * briefs come from the shared view model's chatGroupBriefs, go into a ChatGroupAdapter, and the
 * adapter reports taps back here through OnCellClickListner. A tap closes the sheet and passes the
 * chosen group id back to the view model.
 */
package com.seltafen.fitness.modules.chat

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.seltafen.fitness.modules.chat.legacy.viewmodel.ChatPagedFragmentViewModel
import com.seltafen.fitness.modules.profile.utils.keyToString
import com.seltafen.fitness.ui.R
import com.seltafen.fitness.ui.cell.Cell
import com.seltafen.fitness.ui.interfaces.OnCellClickListner
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

class ChatGroupsFragment : BottomSheetDialogFragment(), OnCellClickListner {
    /**
     * Koin's sharedViewModel scopes this to the host activity rather than to the sheet, so the
     * group set here is still held after the sheet is dismissed.
     */
    val viewModel: ChatPagedFragmentViewModel by sharedViewModel()
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chat_groups, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs in onViewCreated because requireView() only succeeds once onCreateView has returned
        // the inflated layout.
        requireView().findViewById<AppCompatTextView>(R.id.groupChatsHeaderTv).text = requireContext().keyToString("switchChatRooms", R.string.switchChatRooms)
        val adapter = ChatGroupAdapter(this)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // Observing with viewLifecycleOwner stops delivery when the sheet's view is destroyed, so
        // the adapter is never fed after its RecyclerView is gone.
        viewModel.chatGroupBriefs.observe(viewLifecycleOwner) {
            adapter.update(it)
        }
    }

    override fun onCellClick(cell: Cell) {
        // Only ChatGroupBrief cells act; any other cell type falls through the when and the tap is
        // ignored.
        when(cell){
            is ChatGroupBrief -> {
                dismiss()
                viewModel.setActiveGroup(cell.groupId)
            }
        }
    }
}
