/*
 * Lists the saved player profiles and lets the player create, pick, rename or delete one, then
 * opens ProfileHome for the chosen profile. Every change goes through the ProfileManager in the
 * application's GameContext and is followed by refreshProfileList, which also runs on each resume.
 * The new-profile and rename dialogs share the profile_name layout, are built on first use and are
 * then reused. Both submit from their button or from the enter key. Context-menu actions first
 * make the long-pressed row the current profile, because renameProfile, deleteProfile and
 * getProfileName take no index.
 */
package com.weldavel.luckysevenblackjackfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

public class MainMenu extends Activity {
    /**
     * Built on first use and reused, so each keeps its listeners across openings.
     */
    private Dialog newProfileDialog, renameProfileDialog;

    /**
     * The reused dialog would otherwise still show the last typed name, so the field is cleared on
     * every opening.
     */
    private View.OnClickListener newProfileListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (newProfileDialog == null) {
                createNewProfileDialog();
            }
            clearNameField();
            newProfileDialog.show();
        }
    };

    private View.OnClickListener aboutListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            openAbout();
        }
    };

    /**
     * The row position is used as the profile index, so the adapter's order must match
     * ProfileManager's order, which it does because both come from getProfileNames.
     */
    private AdapterView.OnItemClickListener profileItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            GameApplication app = (GameApplication) getApplication();
            app.session.profiles.setCurrentIndex(position);
            // ProfileHome starts on top of this activity, and onResume refreshes the list when the
            // player comes back.
            openProfileHome();
        }
    };

    /**
     * Renames whichever profile is current. onContextItemSelected set it to the long-pressed row
     * before showing this dialog.
     */
    private void saveRenamedProfile() {
        GameApplication app = (GameApplication) getApplication();

        String name = ((TextView) renameProfileDialog.findViewById(R.id.plyName)).getText().toString();
        app.session.profiles.renameProfile(name);
        refreshProfileList();
    }

    private void createRenameDialog() {
        renameProfileDialog = new Dialog(this);
        renameProfileDialog.setContentView(R.layout.profile_name);
        renameProfileDialog.setTitle("Enter your new name");
        renameProfileDialog.setCancelable(true);

        Button createProfileBtn = renameProfileDialog.findViewById(R.id.createProfileBtn);
        createProfileBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                saveRenamedProfile();
                renameProfileDialog.dismiss();
            }
        });

        // IME_NULL is the action id reported for an enter key press. Other editor actions, such as
        // a soft keyboard's Done, return false and leave the dialog open.
        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView nameText, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_NULL) {
                    saveRenamedProfile();
                    renameProfileDialog.dismiss();
                    handled = true;
                }
                return handled;
            }
        };

        EditText nameText = renameProfileDialog.findViewById(R.id.plyName);
        nameText.setOnEditorActionListener(editorListener);
    }

    /**
     * Deletes the current profile, which the caller has just set to the long-pressed row, and
     * refreshes the list so the deleted name disappears.
     */
    private void showDeleteConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setMessage("Are you sure you want to permanently delete this profile?").setCancelable(true)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        GameApplication app = (GameApplication) getApplication();
                        app.session.profiles.deleteProfile();
                        refreshProfileList();
                    }
                }).setNegativeButton("No", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Shows either the select prompt or the intro text, never both, and fills the list from the
     * profile names. With zero profiles the adapter is removed, so no stale rows remain.
     */
    private void refreshProfileList() {
        GameApplication app = (GameApplication) getApplication();
        GameContext session = app.session;

        boolean hasProfile = session.profiles.getProfileCount() > 0;

        ListView list = findViewById(R.id.profilesList);

        TextView selectProfileLabel = findViewById(R.id.selectProfilePromptLbl);
        selectProfileLabel.setVisibility(hasProfile ? View.VISIBLE : View.GONE);

        TextView introLabel = findViewById(R.id.beginInstructLbl);
        introLabel.setVisibility(hasProfile ? View.GONE : View.VISIBLE);

        if (hasProfile) {
            // ArrayAdapter's resource-only constructor needs main_profile_item to be a layout
            // whose root is a TextView.
            ArrayAdapter<CharSequence> adapter =
                    new ArrayAdapter<CharSequence>(this, R.layout.main_profile_item,
                            session.profiles.getProfileNames());
            list.setAdapter(adapter);
        } else {
            list.setAdapter(null);
        }
    }

    /**
     * Uses the same layout as the rename dialog. Both submit paths dismiss first and then create
     * the profile, which also opens ProfileHome.
     */
    private void createNewProfileDialog() {
        newProfileDialog = new Dialog(this);
        newProfileDialog.setContentView(R.layout.profile_name);
        newProfileDialog.setTitle("Enter name for new player");
        newProfileDialog.setCancelable(true);

        Button createProfileBtn = newProfileDialog.findViewById(R.id.createProfileBtn);
        createProfileBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Dismissed before the profile is created, so the dialog is already closed when
                // ProfileHome opens.
                newProfileDialog.dismiss();
                createProfileFromDialog();
            }
        });

        TextView.OnEditorActionListener editorListener = new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView nameText, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_NULL) {
                    newProfileDialog.dismiss();
                    createProfileFromDialog();
                    handled = true;
                }
                return handled;
            }
        };

        EditText nameText = newProfileDialog.findViewById(R.id.plyName);
        nameText.setOnEditorActionListener(editorListener);
    }

    private void openProfileHome() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), ProfileHome.class);
        startActivity(intent);
    }

    private void openAbout() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), AboutScreen.class);
        startActivity(intent);
    }

    /**
     * The typed text is passed to addProfile unchanged, and then ProfileHome opens.
     */
    private void createProfileFromDialog() {
        GameApplication app = (GameApplication) getApplication();
        GameContext session = app.session;

        EditText nameText = newProfileDialog.findViewById(R.id.plyName);
        String name = nameText.getText().toString();
        session.profiles.addProfile(name);

        openProfileHome();
    }

    /**
     * newProfileDialog must already exist; newProfileListener builds it before calling this.
     */
    private void clearNameField() {
        EditText nameText = newProfileDialog.findViewById(R.id.plyName);
        nameText.setText("");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The menu was registered on the ListView, so its info is an AdapterContextMenuInfo whose
        // position is the long-pressed row.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        GameApplication app = (GameApplication) getApplication();
        GameContext session = app.session;

        int id = item.getItemId();

        // Runs before the id check, so even an unknown item changes the current profile.
        session.profiles.setCurrentIndex(info.position);
        if (id == 0) {
            // Rename Profile
            if (renameProfileDialog == null) {
                createRenameDialog();
            }
            String name = session.profiles.getProfileName();
            EditText nameText = renameProfileDialog.findViewById(R.id.plyName);
            nameText.setText(name);

            // Select the current name so typing replaces it
            nameText.setSelection(0, name.length());
            renameProfileDialog.show();
        } else if (id == 1) {
            // Delete Profile
            showDeleteConfirm();
        } else {
            return false;
        }

        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset so that newProfileListener builds a fresh dialog for this activity instance.
        newProfileDialog = null;
        setContentView(R.layout.main);

        Button newProfileBtn = findViewById(R.id.newProfileBtn);
        newProfileBtn.setOnClickListener(newProfileListener);

        Button aboutBtn = findViewById(R.id.aboutBtn);
        aboutBtn.setOnClickListener(aboutListener);

        ListView list = findViewById(R.id.profilesList);
        list.setOnItemClickListener(profileItemListener);

        // Registration makes a long press open the context menu. The listener set next supplies
        // its items, whose ids 0 and 1 match the branches in onContextItemSelected.
        registerForContextMenu(list);
        list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                menu.setHeaderTitle("Profile Options");
                menu.add(Menu.NONE, 0, 0, "Rename Profile");
                menu.add(Menu.NONE, 1, 1, "Delete Profile");
            }
        });

        refreshProfileList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // ensures that our changes on profile options are reflected
        refreshProfileList();
    }
}
