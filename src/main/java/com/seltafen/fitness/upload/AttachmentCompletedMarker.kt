/*
 * Success callback for a Firestore query. It marks the first matching document's attachment as
 * completed and stamps its _uat field with the current time.
 */
package com.seltafen.fitness.upload

import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.Timestamp
import com.google.firebase.firestore.QuerySnapshot
import java.util.Date

internal object AttachmentCompletedMarker :
    OnSuccessListener<QuerySnapshot> {
    override fun onSuccess(snapshot: QuerySnapshot) {
        // An empty query means no message matched, so nothing is updated.
        if (snapshot.isEmpty) {
            return
        }
        // Only the first matching document is marked; the two updates are separate writes, so a
        // failure between them can leave the timestamp stale.
        snapshot.documents[0].reference.update("attachment.completed", true)
        // Timestamp(Date()) takes the device clock, not the server's time.
        snapshot.documents[0].reference.update("_uat", Timestamp(Date()))
    }
}
