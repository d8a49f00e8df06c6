/*
 * Contacts tab. The list is fetched with HttpUtil.getContacts each time the view is created.
 * JsonParse turns the reply into UserModels on the network thread, and the rows are shown on the
 * main thread. contacts and the list rows are filled in the same order, so a tapped row's position
 * is also the index that getContact reads back.
 */
package com.pelsavik.rtc.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.pelsavik.rtc.R;
import com.pelsavik.rtc.listener.OnFragmentClickListener;
import com.pelsavik.rtc.model.UserModel;
import com.pelsavik.rtc.util.HttpUtil;
import com.pelsavik.rtc.util.JsonParse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 联系人 tab: the contact book from the server. A tap is reported to the activity with this
 * fragment's TAG as msg; the activity places the call through getContact.
 */
public class ContactsFragment extends Fragment {
    public static final String TAG = "contacts";
    /**
     * Holds the same order as the rows last shown, and is empty until the first reply arrives.
     */
    private final List<UserModel> contacts = new ArrayList<>();
    private OnFragmentClickListener listener;
    private ListView contactList;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnFragmentClickListener, or this cast throws
        // ClassCastException.
        listener = (OnFragmentClickListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contacts, container, false);
        contactList = view.findViewById(R.id.contact_list);
        // position is the row index, and the activity passes it to getContact.
        contactList.setOnItemClickListener((parent, item, position, id) -> listener.onClick(position, TAG));
        loadContacts();
        return view;
    }

    /**
     * Valid only for positions shown by the last showContacts; any other position throws
     * IndexOutOfBoundsException.
     */
    public UserModel getContact(int position) {
        return contacts.get(position);
    }

    private void loadContacts() {
        HttpUtil.getContacts(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final List<Object> users = JsonParse.responseJSONParseObject("bookList", response.body().string());
                // getActivity is null once the fragment is detached, and then the reply is
                // dropped, as it is when parsing gave null.
                FragmentActivity activity = getActivity();
                if (activity != null && users != null) {
                    activity.runOnUiThread(() -> showContacts(users));
                }
            }
        });
    }

    private void showContacts(List<Object> users) {
        // Cleared so that a reload replaces the earlier contacts instead of adding to them.
        contacts.clear();
        List<Map<String, String>> rows = new ArrayList<>();
        for (Object o : users) {
            // Assumes JsonParse gives UserModel objects for "bookList".
            UserModel user = (UserModel) o;
            contacts.add(user);
            Map<String, String> row = new HashMap<>();
            row.put("name", user.getUserName());
            row.put("account", user.getPhone());
            rows.add(row);
        }
        // simple_list_item_2 shows the name in text1 and the account in text2. Each adapter item
        // is the row's map.
        contactList.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
                new String[]{"name", "account"}, new int[]{android.R.id.text1, android.R.id.text2}));
    }
}
