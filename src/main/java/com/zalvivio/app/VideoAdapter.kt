/*
 * Turns a list of Video items into rows that show a title, a meta line and a progress bar, and
 * passes taps, long presses and screen-reader actions to the callbacks the caller supplies. One
 * download at a time is tracked in indirilenPos and indirmeYuzde. The three indirme methods change
 * that state, then request a payload-tagged row change, so the payload overload of
 * onBindViewHolder redraws only the bar. indirmeBasladi must come first for a row, because
 * indirmeGuncelle ignores any other position.
 */
package com.zalvivio.app

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * Liste satırları. Her satır eylemlerini accessibility delegate ile açar:
 * videolarda Oynat, MP3, MP4, Tarayıcı, YouTube; playlist/kanal
 * paketlerinde Listele, liste MP3, liste MP4, Tarayıcı.
 *
 * İndirme sırasındaki % bilgisi `indirmeYuzde` üzerinden satırdaki
 * `pbItem` çubuğuna payload'lu güncellemeyle yansıtılır. Aktif indirme
 * yoksa çubuk kapalı kalır.
 */
class VideoAdapter(
    private val items: List<Video>,
    val onMenu: (Video) -> Unit,
    private val onLong: (Video) -> Unit,
    val onEylem: (Video, Eylem) -> Unit,
    val onListeIndir: (Video, Boolean) -> Unit
) : RecyclerView.Adapter<VideoAdapter.VH>() {

    companion object {
        /**
         * The three-argument onBindViewHolder looks for this marker to skip the full rebind.
         */
        private const val PAYLOAD_ILERLEME = "ilerleme"
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val title: TextView = view.findViewById(R.id.tvTitle)
        val meta: TextView = view.findViewById(R.id.tvMeta)
        val pb: ProgressBar = view.findViewById(R.id.pbItem)
    }

    // Aktif indirmenin satırı ve yüzdesi.
    private var indirilenPos = -1
    /**
     * Both start and finish reset the percentage to 0, so a new download never shows the old
     * value. An indirilenPos of -1 matches no row, so every bar stays hidden.
     */
    private var indirmeYuzde = 0

    override fun onCreateViewHolder(parent: ViewGroup, vt: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.item_video, parent, false))

    override fun getItemCount() = items.size

    /** Bir öğenin indirmesi başladığında çağrılır; satır çubuğu yüzde takibi kurar. */
    fun indirmeBasladi(pos: Int) {
        indirilenPos = pos
        indirmeYuzde = 0
        // An out-of-range position is still stored, but no row refresh is requested for it.
        if (pos in items.indices) notifyItemChanged(pos, PAYLOAD_ILERLEME)
    }

    /** Aktif indirmenin ilerlemesi değişince yeni % set eder; yalnızca
     *  o satır payload'lu olarak güncellenir (tüm listeyi yeniden çizmeyiz). */
    fun indirmeGuncelle(pos: Int, yuzde: Int) {
        // After indirmeBasladi(3), indirmeGuncelle(5, 40) changes nothing. indirmeGuncelle(3, 40)
        // stores 40 and redraws row 3.
        if (pos != indirilenPos) return
        indirmeYuzde = yuzde
        notifyItemChanged(pos, PAYLOAD_ILERLEME)
    }

    /** İndirme bitti: çubuğu kapat. */
    fun indirmeBitti(pos: Int) {
        // The row refreshed is the one that was stored, not pos, so the bar that was actually
        // visible is the one that gets hidden.
        val eski = indirilenPos
        indirilenPos = -1
        indirmeYuzde = 0
        if (eski in items.indices) notifyItemChanged(eski, PAYLOAD_ILERLEME)
    }

    /** Satırdaki çubuğu aktif indirmenin durumuna göre SENKRON güncelle. */
    private fun cubuguGuncelle(h: VH, position: Int) {
        // View holders are recycled, so the else branch has to hide the bar explicitly. Without
        // it, a reused view could keep showing another row's progress.
        if (position == indirilenPos) {
            h.pb.visibility = View.VISIBLE
            h.pb.progress = indirmeYuzde
            // The percentage goes into the description so screen readers announce the progress.
            h.pb.contentDescription =
                h.pb.context.getString(R.string.durum_ilerleme_desc, indirmeYuzde)
        } else {
            h.pb.visibility = View.GONE
        }
    }

    /** Tam bind: başlık/alt bilgi + eylemler + çubuk. */
    override fun onBindViewHolder(h: VH, position: Int) {
        val v = items[position]
        // Video rows get an empty label, which is never shown. Playlist and channel rows prefix
        // their meta text and description with the localized type name.
        val etiket = when (v.tur) {
            Tur.PLAYLIST -> h.itemView.context.getString(R.string.tur_playlist)
            Tur.KANAL -> h.itemView.context.getString(R.string.tur_kanal)
            Tur.VIDEO -> ""
        }
        h.title.text = v.title
        // For example, a video shows "uploader · duration" and a playlist shows "label ·
        // uploader".
        h.meta.text = if (v.tur == Tur.VIDEO) "${v.uploader} · ${v.duration}"
                      else "$etiket · ${v.uploader}"
        cubuguGuncelle(h, position)
        h.itemView.contentDescription =
            if (v.tur == Tur.VIDEO) "${v.title}, ${v.uploader}, ${v.duration}"
            else "$etiket, ${v.title}, ${v.uploader}"
        // Each full bind replaces the listeners and the delegate and captures this row's v, so a
        // recycled view never acts on its previous item.
        h.itemView.setOnClickListener { onMenu(v) }
        h.itemView.setOnLongClickListener { onLong(v); true }

        // The ids added here must match the ones handled in performAccessibilityAction. Video rows
        // and playlist or channel rows get different action sets, and both include
        // action_tarayici.
        ViewCompat.setAccessibilityDelegate(h.itemView, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                if (v.tur == Tur.VIDEO) {
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_oynat, host.context.getString(R.string.eylem_oynat)))
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_mp3, host.context.getString(R.string.eylem_mp3)))
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_mp4, host.context.getString(R.string.eylem_mp4)))
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_tarayici, host.context.getString(R.string.eylem_tarayici)))
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_youtube, host.context.getString(R.string.eylem_youtube)))
                } else {
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_listele, host.context.getString(R.string.eylem_listele)))
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_liste_mp3, host.context.getString(R.string.eylem_liste_mp3)))
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_liste_mp4, host.context.getString(R.string.eylem_liste_mp4)))
                    info.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(
                        R.id.action_tarayici, host.context.getString(R.string.eylem_tarayici)))
                }
            }
            // Each known id calls its callback and returns true to report it handled. The list MP3
            // action passes true to onListeIndir and the list MP4 action passes false.
            // action_listele calls onMenu, the same as a tap. Unknown ids fall back to the default
            // handling.
            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean = when (action) {
                R.id.action_listele -> { onMenu(v); true }
                R.id.action_liste_mp3 -> { onListeIndir(v, true); true }
                R.id.action_liste_mp4 -> { onListeIndir(v, false); true }
                R.id.action_oynat -> { onEylem(v, Eylem.OYNAT); true }
                R.id.action_mp3 -> { onEylem(v, Eylem.MP3); true }
                R.id.action_mp4 -> { onEylem(v, Eylem.MP4); true }
                R.id.action_tarayici -> { onEylem(v, Eylem.TARAYICI); true }
                R.id.action_youtube -> { onEylem(v, Eylem.YOUTUBE); true }
                else -> super.performAccessibilityAction(host, action, args)
            }
        })
    }

    /** Hafif güncelleme: payload "ilerleme" geldiğinde yalnızca çubuğa dokunur. */
    override fun onBindViewHolder(h: VH, position: Int, payloads: MutableList<Any>) {
        // When the marker is present, only the bar is refreshed. Otherwise super runs, which ends
        // in the full two-argument bind.
        if (payloads.contains(PAYLOAD_ILERLEME)) {
            cubuguGuncelle(h, position)
        } else {
            super.onBindViewHolder(h, position, payloads)
        }
    }
}
