/*
 * Shows the current user's blocked players in a ListView backed by the blocks list. Every server
 * call goes through BlocksRequest, a ServerTask whose doRequest may first unblock a user and then
 * always fetches the list into a private result. onResult on success copies that result into
 * blocks and notifies the adapter. On failure it shows an error and, for code 21, clears the
 * session. The first load starts at the end of onCreate, after the adapter and click listener are
 * in place. Each confirmed unblock runs a fresh request that also reloads the list.
 */
package com.dorreza.wordsearchonline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.dialogs.UserViewHelper;
import app.net.block.BlockService;
import app.net.block.BlocksResponse;
import app.net.protocol.ErrorMessages;
import app.net.task.DeviceInfo;
import app.net.task.ServerTask;

import java.util.ArrayList;

/**
 * Lists the players this user has blocked, with avatar and nick. A tap on a row asks whether to
 * unblock that player, and on yes the block is removed and the list loaded again.
 */
public class BlocksListActivity extends Activity
{
     ListView listView;
     BlocksAdapter adapter;
     /**
      * Shared by the adapter and the row click handler. It is only ever changed in place by
      * onResult, so row positions always index the rows on screen.
      */
     ArrayList<BlocksResponse.BlockInfo> blocks = new ArrayList<BlocksResponse.BlockInfo>();

     @Override
     public void onCreate(Bundle savedInstanceState)
     {
          super.onCreate(savedInstanceState);
          DeviceInfo.initDevice(this);
          // The title feature and theme are set before setContentView, because Android accepts
          // window features only before content is added.
          requestWindowFeature(Window.FEATURE_NO_TITLE);
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
          setTheme(R.style.MyThemeNormal);
          setContentView(R.layout.blockslist);
          UserViewHelper.applyTypeface(this, findViewById(R.id.LinearLayoutId));

          Button backButton = findViewById(R.id.buttonBack);
          backButton.setOnClickListener(new View.OnClickListener()
          {
               public void onClick(View v)
               {
                    finish();
               }
          });

          adapter = new BlocksAdapter(this, R.layout.blockslist_item, blocks);
          listView = findViewById(R.id.ListViewId);
          // The empty view appears while the list has no rows: before the first load completes,
          // after a failed load, or when nothing is blocked.
          listView.setEmptyView(findViewById(R.id.TextEmptyId));
          listView.setAdapter(adapter);
          listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
          {
               public void onItemClick(AdapterView<?> parent, View view, int position, long id)
               {
                    // The position indexes blocks, the same list instance the adapter wraps.
                    confirmUnblock(blocks.get(position));
               }
          });

          // Runs last, so the adapter and listView already exist when onResult updates them.
          loadBlocks();
     }

     private void loadBlocks()
     {
          // Id 0 skips the unblock step and only reads the list.
          ServerTask task = new BlocksRequest(0);
          task.prepare();
          task.start(this, null, getString(R.string.dialog_server_blocks), R.drawable.iconinetserver);
     }

     private void confirmUnblock(final BlocksResponse.BlockInfo block)
     {
          // The nick is formatted into the question. The null listener on the negative button just
          // dismisses the dialog and sends nothing.
          new AlertDialog.Builder(this)
                  .setMessage(getString(R.string.dialog_unblock_question, block.nick))
                  .setPositiveButton(R.string.dialog_unblock_yes, new DialogInterface.OnClickListener()
                  {
                       public void onClick(DialogInterface dialog, int which)
                       {
                            // Unblocking and re-reading happen in one task, so the list shown
                            // afterwards reflects the server state after removal.
                            ServerTask task = new BlocksRequest(block.userId);
                            task.prepare();
                            task.start(BlocksListActivity.this, null, getString(R.string.dialog_server_blocks), R.drawable.iconinetserver);
                       }
                  })
                  .setNegativeButton(R.string.dialog_unblock_no, null)
                  .show();
     }

     /**
      * With a user id it first removes that block; then, on success, it reads the list again.
      */
     private class BlocksRequest extends ServerTask
     {
          /**
           * Zero means list only; any other value is removed before listing.
           */
          final int unblockId;
          /**
           * Filled off-screen, so a failed request leaves blocks and the visible rows untouched.
           */
          ArrayList<BlocksResponse.BlockInfo> result = new ArrayList<BlocksResponse.BlockInfo>();

          BlocksRequest(int unblockId)
          {
               this.unblockId = unblockId;
          }

          @Override
          public int doRequest()
          {
               AppGlobal app = (AppGlobal) getApplicationContext();
               int sessionId = app.sessionTracker.getServerId();
               if (unblockId != 0)
               {
                    int ret = BlockService.unblockUser(BlockService.server, sessionId, unblockId);
                    // A failed unblock returns its code without listing, so onResult shows that
                    // error and the old list stays.
                    if (ret != 0)
                         return ret;
               }
               // listBlocks fills result, and its return code becomes the task's result passed to
               // onResult.
               return BlockService.listBlocks(BlockService.server, sessionId, result);
          }

          @Override
          public void onResult(int taskResultCode)
          {
               if (taskResultCode == 0)
               {
                    // The list is cleared and refilled in place, not replaced, because the adapter
                    // holds this very instance. Assigning a new list to blocks would leave the
                    // adapter showing stale rows.
                    blocks.clear();
                    blocks.addAll(result);
                    adapter.notifyDataSetChanged();
               }
               else
               {
                    // 21: the session is no longer valid
                    if (taskResultCode == 21)
                    {
                         AppGlobal app = (AppGlobal) getApplicationContext();
                         // The session is dropped before the message is shown, so screens opened
                         // afterwards start without the stale server session.
                         app.sessionTracker.clearSession();
                    }
                    DeviceInfo.showMessage(BlocksListActivity.this, ErrorMessages.getErrorMessage(BlocksListActivity.this, taskResultCode));
               }
          }

          @Override
          public void styleProgressDialog()
          {
               UserViewHelper.applyDialogStyle(BlocksListActivity.this, progressDialog);
          }
     }

     /**
      * One row per blocked player: the avatar (or the account tile when none) and the nick.
      */
     public class BlocksAdapter extends ArrayAdapter<BlocksResponse.BlockInfo>
     {
          /**
           * Used only to reach the AppGlobal application object for avatar bitmaps.
           */
          private Context context;

          public BlocksAdapter(Context context, int textViewResourceId, ArrayList<BlocksResponse.BlockInfo> items)
          {
               super(context, textViewResourceId, items);
               this.context = context;
          }

          @Override
          public View getView(int position, View convertView, ViewGroup parent)
          {
               View v = convertView;
               AppGlobal app = (AppGlobal) this.context.getApplicationContext();
               // A recycled row keeps its inflated views, and every field is overwritten below.
               if (v == null)
               {
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.blockslist_item, null);
               }

               BlocksResponse.BlockInfo block = getItem(position);
               Bitmap avatar;
               // A null or empty avatar code falls back to the account icon at 128x128.
               if (TextUtils.isEmpty(block.avatar))
                    avatar = app.getTile(this.context, R.drawable.icoaccount, 128, 128);
               else
                    avatar = app.getSmallIcon(this.context, block.avatar);
               // With no bitmap from either source, the image view is left as it was.
               if (avatar != null)
                    ((ImageView) v.findViewById(R.id.imgUserAvatarId)).setImageBitmap(avatar);

               ((TextView) v.findViewById(R.id.textId1)).setText(block.nick);
               return v;
          }
     }
}
