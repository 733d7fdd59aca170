/*
 * Lists an item's comments and, when a post URL was given, lets the user add one. loadComments
 * reads and parses the list on the IO dispatcher, then replaces the adapter's content on the main
 * thread. sendComment posts the form as JSON the same way and calls loadComments again on success.
 * Both run in lifecycleScope, so their work is cancelled when the activity is destroyed.
 */
package com.obvizo.v2.core.comments.standard.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import com.fasterxml.jackson.databind.ObjectMapper
import com.obvizo.v2.R
import com.obvizo.v2.core.common.navbar.utils.NavbarUtils
import com.obvizo.v2.core.common.utils.GBLog
import com.obvizo.v2.core.common.utils.Utils
import com.obvizo.v2.core.data.content.DataManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.IOException

/**
 * The comments of an item, from the backend: GET on the item's comments URL answers
 * {"comments": [{"author", "date" (as shown), "content"}, ...]}, oldest first. The user posts a comment to the item's
 * post URL as {"id": item id, "author", "content"} (JSON); the list is then loaded again.
 */
class CommentListActivity : AppCompatActivity() {

    /** A comment of the list */
    class Comment(val author: String, val date: String, val content: String)

    /**
     * Both are set in onCreate before the first loadComments call, which needs them when its
     * coroutine resumes.
     */
    private lateinit var mAdapter: ArrayAdapter<Comment>
    private lateinit var mEmptyView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comment_list_activity)
        val sectionId = intent.getStringExtra(EXTRA_SECTION_ID) ?: ""
        NavbarUtils.generateNavbar(this, sectionId, -1, false, false, findViewById(R.id.navbar_container))
            .addBackButton { onBackPressedDispatcher.onBackPressed() }
        findViewById<TextView>(R.id.comment_list_title).text = intent.getStringExtra(EXTRA_TITLE)

        mEmptyView = findViewById(R.id.comment_list_empty)
        // The layout id passed to the adapter is not used for rows: getView inflates comment_cell
        // itself, reuses convertView when the list offers one, and fills the three texts from the
        // comment at that position.
        mAdapter = object : ArrayAdapter<Comment>(this, R.layout.comment_cell) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val cell = convertView ?: layoutInflater.inflate(R.layout.comment_cell, parent, false)
                val comment = getItem(position)!!
                cell.findViewById<TextView>(R.id.comment_author).text = comment.author
                cell.findViewById<TextView>(R.id.comment_date).text = comment.date
                cell.findViewById<TextView>(R.id.comment_content).text = comment.content
                return cell
            }
        }
        findViewById<ListView>(R.id.comment_list).adapter = mAdapter

        val postUrl = intent.getStringExtra(EXTRA_POST_URL)
        // Without a valid post URL the whole form is hidden and the screen is read-only.
        if (Utils.isStringValid(postUrl)) {
            findViewById<Button>(R.id.comment_send).setOnClickListener { sendComment(postUrl!!) }
        } else {
            findViewById<View>(R.id.comment_form).visibility = View.GONE
        }
        loadComments()
    }

    private fun loadComments() {
        val url = DataManager.instance().getItemsAbsoluteUrl(intent.getStringExtra(EXTRA_URL))
        lifecycleScope.launch {
            val comments = withContext(Dispatchers.IO) {
                try {
                    // A missing "comments" field gives a node with no elements, so the list is
                    // empty, and a missing field of a comment reads as an empty string:
                    // {"comments":[{"author":"Ann"}]} gives one Comment with author Ann and empty
                    // date and content.
                    ObjectMapper().readTree(DataManager.readUrl(url)).path("comments")
                        .map { Comment(it.path("author").asText(""), it.path("date").asText(""), it.path("content").asText("")) }
                } catch (e: IOException) {
                    // Jackson's parse errors are IOExceptions too, so a malformed body also ends
                    // here and the screen shows the empty view.
                    GBLog.e(TAG, "Comments not loaded: $url", e)
                    emptyList()
                }
            }
            // This runs back on the main thread. Clearing before adding replaces the previous
            // list, and the empty view shows both when there are no comments and when the load
            // failed.
            mAdapter.clear()
            mAdapter.addAll(comments)
            mEmptyView.visibility = if (comments.isEmpty()) View.VISIBLE else View.GONE
        }
    }

    private fun sendComment(postUrl: String) {
        val authorView = findViewById<EditText>(R.id.comment_author_field)
        val contentView = findViewById<EditText>(R.id.comment_content_field)
        // Nothing is sent when Utils.isStringValid rejects the content; the author field is not
        // checked.
        if (!Utils.isStringValid(contentView.text.toString())) return
        val json = ObjectMapper().createObjectNode()
            .put("id", intent.getStringExtra(EXTRA_ITEM_ID))
            .put("author", authorView.text.toString())
            .put("content", contentView.text.toString())
        val url = DataManager.instance().getItemsAbsoluteUrl(postUrl)
        lifecycleScope.launch {
            val isSent = withContext(Dispatchers.IO) { DataManager.postJson(url, json.toString()) }
            // On success only the content field is cleared, so the author stays filled for the
            // next comment; on failure both fields keep their text for another try.
            if (isSent) {
                contentView.text.clear()
                loadComments()
            } else {
                Toast.makeText(this@CommentListActivity, R.string.comments_not_sent, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        private const val TAG = "CommentListActivity"
        private const val EXTRA_SECTION_ID = "sectionIndex"
        private const val EXTRA_URL = "commentsUrl"
        private const val EXTRA_POST_URL = "commentsPostUrl"
        private const val EXTRA_ITEM_ID = "itemId"
        private const val EXTRA_TITLE = "title"

        /**
         * Extras may be null: a null title shows an empty heading and a null post URL hides the
         * form.
         */
        @JvmStatic
        fun startActivity(context: Context, sectionId: String, url: String?, postUrl: String?, id: String?, title: String?) {
            context.startActivity(Intent(context, CommentListActivity::class.java)
                .putExtra(EXTRA_SECTION_ID, sectionId)
                .putExtra(EXTRA_URL, url)
                .putExtra(EXTRA_POST_URL, postUrl)
                .putExtra(EXTRA_ITEM_ID, id)
                .putExtra(EXTRA_TITLE, title))
        }
    }
}
