/*
 * Shows a dialog fragment with a form that creates or edits a private contact held in one
 * VcardContact, then saves that contact as JSON through ContactsManager when OK is pressed.
 * onCreateView inflates the shell and wires OK and Cancel. onActivityCreated then fills
 * contentLayout, so it relies on onCreateView having run first. It chooses the contact (loaded by
 * lookup key or new), then adds a type spinner, text fields, address fields, phone rows and an
 * add-number button. Every field listener writes straight into the shared contact, and each phone
 * row edits its own JSONObject inside contact.phoneNumbers, so OK saves whatever that object holds
 * at the moment of the click.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.evrizo.mobile.android.CommonUtils;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Preferences;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.contacts.VcardContact;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddEditPrivateContactFragment extends ThemedDialogFragment {
	/**
	 * Held as fields only so onCreateView can attach the save and dismiss listeners.
	 */
	private View okButton;

	private View cancelButton;

	/**
	 * Assigned in onActivityCreated, after the OK listener exists; that listener reads it at click
	 * time. Every text watcher, spinner listener and phone row mutates this one object.
	 */
	private VcardContact contact;

	/**
	 * Preferred-number radio buttons from every phone row, loaded and added alike. They sit in
	 * separate row layouts with no shared group, so the click handlers walk this list to keep one
	 * checked.
	 */
	List<RadioButton> radioButtons;

	/**
	 * Children are appended in form order: type row, contact-information header and five fields,
	 * address header and four fields, numbers header and phone rows, and the add-number button
	 * last. The add-number click handler depends on that button staying the final child.
	 */
	private LinearLayout contentLayout;

	public AddEditPrivateContactFragment() {
	}

	/**
	 * Declaration order matters: an ordinal is used directly as a spinner position. This matches
	 * when the spinner holds all values, or only NORMAL and FAVORITE, which are ordinals 0 and 1.
	 */
	public enum PrivateContactType {
		NORMAL, FAVORITE, VIP, BLOCKED;

		/**
		 * Maps the given type, not this, to a localized string. getLabel supplies this as that
		 * argument.
		 */
		public String labelOf(Context context, PrivateContactType type) {
			switch (type) {
				case NORMAL:
					return context.getString(R.string.add_local_contact_contact);
				case FAVORITE:
					return context.getString(R.string.add_local_contact_favorite);
				case VIP:
					return context.getString(R.string.add_local_contact_vip);
				case BLOCKED:
					return context.getString(R.string.add_local_contact_blocked);
			}
			return "";
		}

		public String getLabel(Context context) {
			return labelOf(context, this);
		}

		/**
		 * Matching ignores case, so "vip" gives VIP. A null or unknown name matches nothing,
		 * because equalsIgnoreCase(null) is false, and falls back to NORMAL.
		 */
		public static PrivateContactType fromName(String name) {
			if (NORMAL.name().equalsIgnoreCase(name))
				return NORMAL;
			if (FAVORITE.name().equalsIgnoreCase(name))
				return FAVORITE;
			if (BLOCKED.name().equalsIgnoreCase(name))
				return BLOCKED;
			if (VIP.name().equalsIgnoreCase(name))
				return VIP;
			return NORMAL;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.local_contact_details_add, container, false);

		contentLayout = (LinearLayout)view.findViewById(R.id.content);

		okButton = view.findViewById(R.id.ok_button);
		cancelButton = view.findViewById(R.id.cancel_button);

		// Only a null first name is rejected. The watcher sets firstName on any edit, so a field
		// typed into and then cleared holds "" and passes. After saving, the target fragment, if
		// one is set, gets its request code, result code 0 and an empty Intent, and then the
		// dialog closes.
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contact.firstName != null) {
					ContactsManager.addPrivateContact(EvrizoApplication.getInstance(), contact.toJson());

					if (getTargetFragment() != null)
						getTargetFragment().onActivityResult(getTargetRequestCode(), 0, new Intent());
					dismiss();
				} else
					Toast.makeText(getActivity(), R.string.please_add_a_name, Toast.LENGTH_SHORT).show();
			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Contact type
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		// The type row and its spinner are inflated here and appended first, above every other
		// field.
		RelativeLayout updateLayout = (RelativeLayout) inflater.inflate(R.layout.addedit_privatecontact_type, null);
		Spinner typeSpinner = (Spinner) updateLayout.findViewById(R.id.type_spinner);
		PrivateContactType[] privateContactTypes;
		// The setting defaults to false when absent. In that case only NORMAL and FAVORITE are
		// offered, so VIP and BLOCKED need FeatureContactStatus on.
		if (!Preferences.getInstance().getBoolean(Preferences.SettingKey.FeatureContactStatus, false)) {
			List<PrivateContactType> tmp = new ArrayList<>();
			tmp.add(PrivateContactType.NORMAL);
			tmp.add(PrivateContactType.FAVORITE);
			privateContactTypes = new PrivateContactType[tmp.size()];
			tmp.toArray(privateContactTypes);
		} else {
			privateContactTypes = PrivateContactType.values();
		}

		ContactTypeAdapter contactTypeAdapter = new ContactTypeAdapter(getActivity(),
			android.R.layout.simple_dropdown_item_1line,
			privateContactTypes);

		typeSpinner.setAdapter(contactTypeAdapter);
		contentLayout.addView(updateLayout);
		// Maps the chosen type onto the contact. NORMAL and FAVORITE clear contactStatus and set
		// showInDefaultContactList to false or true. VIP and BLOCKED store the ContactStatus2 name
		// and leave showInDefaultContactList alone. The contact is assigned further down in this
		// method; the spinner reports selections, including the initial one, only after this
		// method has finished.
		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				PrivateContactType type = (PrivateContactType) typeSpinner.getItemAtPosition(position);
				switch (type) {
					case NORMAL:
						contact.contactStatus = null;
						contact.showInDefaultContactList = false;
						break;

					case FAVORITE:
						contact.contactStatus = null;
						contact.showInDefaultContactList = true;
						break;

					case VIP:
						contact.contactStatus = ContactsManager.ContactStatus2.VIP.name();
						break;

					case BLOCKED:
						contact.contactStatus = ContactsManager.ContactStatus2.BLOCKED.name();
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Edit mode needs a non-empty "lookup" argument. "lookupUri" is optional and passed on as
		// null when missing.
		if (getArguments().containsKey("lookup") && !TextUtils.isEmpty(getArguments().getString("lookup"))) {
			//Edit contact
			Uri lookupUri = getArguments().getString("lookupUri", null) != null ? Uri.parse(getArguments().getString("lookupUri", null)) : null ;
			contact = new VcardContact(getActivity(), getArguments().getString("lookup"), lookupUri);
			// An explicit type argument wins over the stored flag. The ordinal guard skips types
			// the spinner lacks: with the feature off the count is 2, so BLOCKED (ordinal 3)
			// selects nothing and the spinner stays on NORMAL.
			if (getArguments().containsKey("private_contact_type")) {
				PrivateContactType ptype = PrivateContactType.fromName(getArguments().getString("private_contact_type"));
				if (ptype.ordinal() < typeSpinner.getCount()) {
					typeSpinner.setSelection(ptype.ordinal());
				}
			} else if (contact.showInDefaultContactList) {
				typeSpinner.setSelection(PrivateContactType.FAVORITE.ordinal());
			} else {
				typeSpinner.setSelection(PrivateContactType.NORMAL.ordinal());
			}
		} else {
			//Create contact
			contact = new VcardContact();
			// A missing "private_contact_type" argument yields null, which fromName turns into
			// NORMAL.
			PrivateContactType ptype = PrivateContactType.fromName(getArguments().getString("private_contact_type"));
			if (ptype.ordinal() < typeSpinner.getCount()) {
				typeSpinner.setSelection(ptype.ordinal());
			}
			// Every branch ends with showInDefaultContactList true. The spinner listener can then
			// overwrite it once the initial selection is reported; for NORMAL it sets the flag to
			// false.
			switch (ptype) {
				case NORMAL:
					contact.showInDefaultContactList = false;
					contact.showInDefaultContactList = true;
					break;

				case FAVORITE:
					contact.showInDefaultContactList = true;
					break;

				case BLOCKED:
					contact.showInDefaultContactList = true;
					break;

				case VIP:
					contact.showInDefaultContactList = true;
					break;
			}
		}

		// A number passed in for a new contact is prefilled as the first phone row (a contact read
		// by its lookup key has it already). If building the JSON fails, no row is added.
		if (getArguments().containsKey("number") && TextUtils.isEmpty(getArguments().getString("lookup"))) {
			try {
				// The number is stored stripped of formatting. Type "" matches no PhoneType name,
				// so this row's spinner starts on its first entry.
				JSONObject number = new JSONObject();
				number.putOpt("phoneNumber", CommonUtils.stripPhoneFormatting(getArguments().getString("number")));
				number.putOpt("type", "");
				contact.phoneNumbers.add(number);
			} catch (JSONException je) {
			}
		}

		//Contact information
		TextView sectionHeaderView = (TextView) inflater.inflate(R.layout.section_header_layout, null);
		// Each section header is inflated from the same layout without a parent and then added to
		// the content column.
		sectionHeaderView.setText(getString(R.string.add_local_contact_section_header_contact_information));
		contentLayout.addView(sectionHeaderView);

		// Each text field below follows one pattern: transparent background, single line, hint,
		// and a watcher that copies the whole text into one contact field after every change.
		// setText runs before the watcher is attached, so prefilling does not write back. A new
		// contact's firstName therefore stays null until the user types.
		EditText firstNameView = new EditText(getActivity());
		firstNameView.setBackgroundColor(Color.TRANSPARENT);
		firstNameView.setText(contact.firstName);
		firstNameView.setSingleLine(true);
		firstNameView.setHint(getString(R.string.add_local_contact_first_name));
		firstNameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.firstName = s.toString();
			}
		});

		EditText lastNameView = new EditText(getActivity());
		lastNameView.setText(contact.lastName);
		lastNameView.setBackgroundColor(Color.TRANSPARENT);
		lastNameView.setSingleLine(true);
		lastNameView.setHint(getString(R.string.add_local_contact_last_name));
		lastNameView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.lastName = s.toString();
			}
		});

		EditText orgView = new EditText(getActivity());
		orgView.setText(contact.company);
		orgView.setBackgroundColor(Color.TRANSPARENT);
		orgView.setSingleLine(true);
		orgView.setHint(getString(R.string.add_local_contact_organisation));
		orgView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.company = s.toString();
			}
		});

		EditText jobTitleView = new EditText(getActivity());
		jobTitleView.setText(contact.department);
		jobTitleView.setBackgroundColor(Color.TRANSPARENT);
		jobTitleView.setSingleLine(true);
		jobTitleView.setHint(getString(R.string.add_local_contact_department));
		jobTitleView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.department = s.toString();
			}
		});

		EditText emailView = new EditText(getActivity());
		// The email value is shown but not validated here; whatever text is typed goes into
		// contact.email.
		emailView.setHint(getString(R.string.detail_email_title));
		emailView.setBackgroundColor(Color.TRANSPARENT);
		emailView.setSingleLine(true);
		emailView.setHint(getString(R.string.detail_email_title));
		emailView.setText(contact.email);
		emailView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.email = s.toString();
			}
		});

		// These five calls fix the on-screen order of the contact-information fields under their
		// header.
		contentLayout.addView(firstNameView);
		contentLayout.addView(lastNameView);
		contentLayout.addView(orgView);
		contentLayout.addView(jobTitleView);
		contentLayout.addView(emailView);

		//Address
		sectionHeaderView = (TextView) inflater.inflate(R.layout.section_header_layout, null);
		sectionHeaderView.setText(getString(R.string.add_local_contact_section_header_address));
		contentLayout.addView(sectionHeaderView);

		// The address fields use the same watcher pattern; each is added right after it is built,
		// which gives street, postal code, city, country in that order.
		EditText streetView = new EditText(getActivity());
		streetView.setHint(getString(R.string.add_local_contact_street));
		streetView.setBackgroundColor(Color.TRANSPARENT);
		streetView.setSingleLine(true);
		streetView.setText(contact.street);
		streetView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.street = s.toString();
			}
		});
		contentLayout.addView(streetView);

		EditText zipView = new EditText(getActivity());
		zipView.setHint(getString(R.string.add_local_contact_postal_code));
		zipView.setBackgroundColor(Color.TRANSPARENT);
		zipView.setSingleLine(true);
		zipView.setText(contact.postalCode);
		zipView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.postalCode = s.toString();
			}
		});
		contentLayout.addView(zipView);

		EditText cityView = new EditText(getActivity());
		cityView.setHint(getString(R.string.add_local_contact_city));
		cityView.setBackgroundColor(Color.TRANSPARENT);
		cityView.setSingleLine(true);
		cityView.setText(contact.city);
		cityView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.city = s.toString();
			}
		});
		contentLayout.addView(cityView);

		EditText countryView = new EditText(getActivity());
		countryView.setHint(getString(R.string.add_local_contact_country));
		countryView.setBackgroundColor(Color.TRANSPARENT);
		countryView.setSingleLine(true);
		countryView.setText(contact.country);
		countryView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.country = s.toString();
			}
		});
		contentLayout.addView(countryView);


		//Phone numbers
		sectionHeaderView = (TextView) inflater.inflate(R.layout.section_header_layout, null);
		sectionHeaderView.setText(getString(R.string.add_local_contact_section_header_numbers));
		contentLayout.addView(sectionHeaderView);

		// Rebuilt on each run of this method, so it holds only the radio buttons of rows created
		// in this pass.
		radioButtons = new ArrayList<>();

		if (contact.phoneNumbers.size() > 0) {
			// Each listener in a row closes over this same JSONObject, which is also the element
			// in contact.phoneNumbers. Edits therefore change the saved list in place.
			for (final JSONObject object : contact.phoneNumbers) {

				try {
					// getString throws JSONException when "phoneNumber" or "type" is missing. The
					// catch below then skips building that row, but its object stays in
					// contact.phoneNumbers.
					final View v = LayoutInflater.from(getActivity()).inflate(R.layout.addedit_privatecontact_phonenumber_row, null);
					((EditText) v.findViewById(R.id.number)).setText(CommonUtils.stripPhoneFormatting(object.getString("phoneNumber")));
					((EditText) v.findViewById(R.id.number)).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							try {
								object.put("phoneNumber", s.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					Spinner phoneTypeSpinner = (Spinner) v.findViewById(R.id.type_spinner);
					// The adapter is built from PhoneType.values(), so a spinner position is also
					// an index into values(), and the listener stores that value's name.
					phoneTypeSpinner.setAdapter(new PhoneTypeAdapter(getActivity(), android.R.layout.simple_spinner_item, VcardContact.PhoneType.values()));
					phoneTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								object.put("type", VcardContact.PhoneType.values()[position].name());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

					// Selects the entry whose name equals the stored type. If none matches, as
					// with "", the spinner stays at 0 and its first selection event writes
					// values()[0].name() into the object.
					for (int i = 0; i < VcardContact.PhoneType.values().length; i++) {
						VcardContact.PhoneType phoneType = VcardContact.PhoneType.values()[i];
						if (phoneType.name().equals(object.getString("type"))) {
							phoneTypeSpinner.setSelection(i, true);
						}
					}

					((ImageButton) v.findViewById(R.id.remove_number)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View rv) {
							contact.phoneNumbers.remove(object);
							contentLayout.removeView(v);
						}
					});

					// The checked state is set before the checked-change listener is attached, so
					// loading does not write back. Without the key, the radio keeps the layout's
					// default state.
					if (object.has("preferredNumber"))
						if (object.getBoolean("preferredNumber")) {
							((RadioButton) v.findViewById(R.id.prefered_number_radio_button)).setChecked(true);
						} else {
							((RadioButton) v.findViewById(R.id.prefered_number_radio_button)).setChecked(false);
						}

					radioButtons.add((RadioButton) v.findViewById(R.id.prefered_number_radio_button));

					((RadioButton) v.findViewById(R.id.prefered_number_radio_button)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (RadioButton rb : radioButtons) {
								rb.setChecked(false);
							}

							((RadioButton) v).setChecked(true);
						}
					});

					((RadioButton) v.findViewById(R.id.prefered_number_radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							try {
								// The flag is written only when a radio changes, so rows never
								// touched have no preferredNumber key.
								object.put("preferredNumber", isChecked);
							} catch (JSONException e) {
							}
						}
					});

					contentLayout.addView(v);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Each click appends a new JSONObject with an empty number and type to
		// contact.phoneNumbers before its row exists. The row is wired exactly like a loaded row,
		// just without prefilled text or a preset type.
		Button addNumberButton = new Button(getActivity());
		addNumberButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_plus, 0, 0, 0);
		addNumberButton.setText(R.string.add_phone_number);
		addNumberButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					final JSONObject number = new JSONObject();
					number.putOpt("phoneNumber", "");
					number.putOpt("type", "");
					contact.phoneNumbers.add(number);

					final View v = LayoutInflater.from(getActivity()).inflate(R.layout.addedit_privatecontact_phonenumber_row, null);
					((EditText) v.findViewById(R.id.number)).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							try {
								number.put("phoneNumber", s.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});

					((Spinner) v.findViewById(R.id.type_spinner)).setAdapter(new PhoneTypeAdapter(getActivity(), android.R.layout.simple_spinner_item, VcardContact.PhoneType.values()));
					((Spinner) v.findViewById(R.id.type_spinner)).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								number.put("type", VcardContact.PhoneType.values()[position].name());
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

					((ImageButton) v.findViewById(R.id.remove_number)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View rv) {
							contact.phoneNumbers.remove(number);
							contentLayout.removeView(v);
						}
					});

					// Added rows join the same list, so they take part in the one-checked rule
					// with loaded rows.
					radioButtons.add((RadioButton) v.findViewById(R.id.prefered_number_radio_button));

					((RadioButton) v.findViewById(R.id.prefered_number_radio_button)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for (RadioButton rb : radioButtons) {
								rb.setChecked(false);
							}
							((RadioButton) v).setChecked(true);
						}
					});

					((RadioButton) v.findViewById(R.id.prefered_number_radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							try {
								number.put("preferredNumber", isChecked);
							} catch (JSONException e) {
							}
						}
					});

					// The button is the last child, so inserting at count - 1 puts the row just
					// above it. With 20 children the row lands at index 19 and the button moves to
					// 20; anything appended after the button would break this.
					contentLayout.addView(v, contentLayout.getChildCount() - 1); //-1 for the place of the Add button
					((EditText) v.findViewById(R.id.number)).requestFocus();
				} catch (JSONException e) {
				}
			}
		});

		// Added last on purpose; the insertion index in the click handler counts on it.
		contentLayout.addView(addNumberButton);

	}

	@Override
	public void onStart() {
		super.onStart();
		// getDialog() is null when the fragment is embedded rather than shown as a dialog; then no
		// window exists to animate.
		if (getDialog() == null) {
			return;
		}
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
	}

	/**
	 * Both view methods inflate private_contact_type_spinner_item, so the layout resource given to
	 * the constructor does not shape these rows. Each row shows the PhoneType's label for the
	 * current context.
	 */
	private class PhoneTypeAdapter extends ArrayAdapter<VcardContact.PhoneType> {

		public PhoneTypeAdapter(Context context, int resource, VcardContact.PhoneType[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused as is; only its text is replaced, which is all that varies
			// between items.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);

			((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).label(getContext()));

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// The open list uses the same layout and label as the closed spinner, so both look
			// alike.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);

			((TextView) convertView.findViewById(android.R.id.text1)).setText(getItem(position).label(getContext()));
			return convertView;
		}
	}

	/**
	 * Shows each contact type with its label and an icon. Every enum case sets a left drawable, so
	 * a recycled view never keeps the previous item's icon.
	 */
	private class ContactTypeAdapter extends ArrayAdapter<PrivateContactType> {

		public ContactTypeAdapter(Context context, int resource, PrivateContactType[] objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);

			TextView typeView = (TextView) convertView.findViewById(android.R.id.text1);
			typeView.setText(getItem(position).getLabel(getContext()));

			// FAVORITE gets a filled star, NORMAL a hollow star, BLOCKED a block sign and VIP a
			// heart.
			switch (getItem(position)) {
				case FAVORITE:
					typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_star, 0, 0, 0);
					break;

				case NORMAL:
					typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_star_hollow, 0, 0, 0);
					break;

				case BLOCKED:
					typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_block, 0, 0, 0);
					break;

				case VIP:
					typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_heart, 0, 0, 0);
					break;
			}

			return convertView;
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Same binding as getView, so the dropdown list and the closed spinner show identical
			// text and icons.
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);

			TextView typeView = (TextView) convertView.findViewById(android.R.id.text1);
			typeView.setText(getItem(position).getLabel(getContext()));

			switch (getItem(position)) {
				case FAVORITE:
					typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_star, 0, 0, 0);
					break;

				case NORMAL:
					typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_star_hollow, 0, 0, 0);
					break;

				case BLOCKED:
					typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_block, 0, 0, 0);
					break;

				case VIP:
					typeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_modal_heart, 0, 0, 0);
					break;
			}

			return convertView;
		}
	}
}
