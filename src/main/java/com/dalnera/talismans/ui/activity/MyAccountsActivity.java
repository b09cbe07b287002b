package com.dalnera.talismans.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnera.talismans.R;
import com.dalnera.talismans.client.core.InstagramHttpClient;
import com.dalnera.talismans.core.BaseActivity;
import com.dalnera.talismans.managers.AccountsManager;
import com.dalnera.talismans.model.MyAccount;
import com.dalnera.talismans.ui.dialog.LoginDialog;
import com.dalnera.talismans.util.AppUtils;
import com.squareup.picasso.Picasso;

/**
 * The launcher: lists the saved accounts and adds new ones through the login dialog. Picking an
 * account makes it current and opens its dashboard. Notifications land here with the extras
 * "user_id" and "screen".
 */
public class MyAccountsActivity extends BaseActivity implements LoginDialog.LoginDialogListener {

    private RecyclerView mAccountsRecyclerView;
    private TextView mEmptyText;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_accounts);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        mAccountsRecyclerView = (RecyclerView) findViewById(R.id.accounts_rv);
        mEmptyText = (TextView) findViewById(R.id.empty_text);
        mAccountsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAccountsRecyclerView.setAdapter(new AccountsAdapter());
        findViewById(R.id.add_account).setOnClickListener(v -> showLoginDialog());

        AccountsManager.getInstance().load();
        if (!AccountsManager.getInstance().hasAccounts()) {
            showLoginDialog();
        }
        openFromNotification(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openFromNotification(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshAccounts();
    }

    /**
     * A notification names the account in "user_id" and the screen to show in "screen".
     */
    private void openFromNotification(Intent intent) {
        MyAccount account = AccountsManager.getInstance().getAccountById(intent.getLongExtra("user_id", -1));
        if (account == null) {
            return;
        }
        openAccount(account);
        String screen = intent.getStringExtra("screen");
        if ("open_follow_slot".equals(screen) || "open_media_slot".equals(screen)) {
            Intent feature = new Intent(this, FeatureActivity.class);
            feature.putExtra("position", "open_follow_slot".equals(screen) ? 7 : 6);
            startActivity(feature);
        }
    }

    private void openAccount(MyAccount account) {
        AccountsManager.getInstance().setCurrentAccount(account);
        startActivity(new Intent(this, MainActivity.class));
    }

    private void refreshAccounts() {
        boolean empty = !AccountsManager.getInstance().hasAccounts();
        mEmptyText.setVisibility(empty ? View.VISIBLE : View.GONE);
        mAccountsRecyclerView.getAdapter().notifyDataSetChanged();
    }

    private void showLoginDialog() {
        new LoginDialog(this, this, true).show();
    }

    @Override
    public void onLogin(String username, String password, boolean follow) {
        showProgress(getString(R.string.please_wait));
        InstagramHttpClient.getInstance().loginAsync(username, password, loginResponse -> {
            hideProgress();
            if (!isAlive()) {
                return;
            }
            if (loginResponse == null) {
                AppUtils.showMessage(this, getString(R.string.generic_error_text));
            } else if (loginResponse.getLoggedInUser() == null) {
                AppUtils.showMessage(this, loginResponse.getMessage());
            }
            refreshAccounts();
        });
    }

    class AccountsAdapter extends RecyclerView.Adapter<AccountsAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_account, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            MyAccount account = AccountsManager.getInstance().getAccounts().get(position);
            holder.username.setText(account.getUsername());
            holder.fullName.setText(account.getFullname());
            if (!TextUtils.isEmpty(account.getProfilePicUrl())) {
                Picasso.with(MyAccountsActivity.this).load(account.getProfilePicUrl()).into(holder.picture);
            }
            holder.itemView.setOnClickListener(v -> openAccount(account));
        }

        @Override
        public int getItemCount() {
            return AccountsManager.getInstance().getAccounts().size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView picture;
            TextView username;
            TextView fullName;

            ViewHolder(View itemView) {
                super(itemView);
                picture = (ImageView) itemView.findViewById(R.id.account_pic);
                username = (TextView) itemView.findViewById(R.id.account_username);
                fullName = (TextView) itemView.findViewById(R.id.account_full_name);
            }
        }
    }
}
