/*
 * Keeps the catalog tab's own fragment stack in container_framelayout through the child fragment
 * manager. onActivityCreated puts a CatalogFragment tagged CATALOG_TAG there only when the
 * container is empty, so a restored tab keeps the screens it already had. Later screens come in
 * through replaceFragment, and popFragment undoes them one back-stack entry at a time.
 */
package ru.dalmevia.hike.view.tabs;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ru.dalmevia.hike.R;
import ru.dalmevia.hike.model.Constants;
import ru.dalmevia.hike.view.CatalogFragment;

/**
 * Вкладка каталога: держит свой стек фрагментов (страны, города, походы)
 */
public class BaseContainerFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_container, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getChildFragmentManager().findFragmentById(R.id.container_framelayout) == null) {
			CatalogFragment catalog = new CatalogFragment();
			catalog.setTabTag(Constants.CATALOG_TAG);
			// The root list goes in without a back-stack entry, so when it alone is showing
			// popFragment has nothing to pop and returns false.
			replaceFragment(catalog, false);
		}
	}

	public void replaceFragment(Fragment fragment, boolean addToBackStack) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		if (addToBackStack) {
			transaction.addToBackStack(null);
		}
		transaction.replace(R.id.container_framelayout, fragment);
		transaction.commit();
	}

	/**
	 * @return false, когда стек пуст
	 */
	public boolean popFragment() {
		FragmentManager fm = getChildFragmentManager();
		if (fm.getBackStackEntryCount() > 0) {
			fm.popBackStack();
			return true;
		}
		return false;
	}
}
