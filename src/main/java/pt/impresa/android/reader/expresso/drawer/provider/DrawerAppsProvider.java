/*
 * Supplies a drawer section of rows for other apps, each row carrying an Android package name in
 * its uri. One shared click listener asks the PackageManager whether that package is installed. If
 * it is, the app is launched; if not, a market search for it opens. The eight rows are emitted in
 * list order through Observable.from.
 */
package pt.impresa.android.reader.expresso.drawer.provider;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.brilevel.android.ui.listview.model.ListHeaderItem;
import com.brilevel.android.ui.listview.model.ListItem;
import com.brilevel.android.ui.listview.model.ListRowItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import pt.impresa.android.reader.expresso.drawer.DrawerHeader;
import pt.impresa.android.reader.expresso.drawer.DrawerHeaderHolder;
import pt.impresa.android.reader.expresso.drawer.DrawerRow;
import pt.impresa.android.reader.expresso.drawer.DrawerRowHolder;

import rx.Observable;

/**
 * navigation drawer section listing other Impresa apps
 */
public class DrawerAppsProvider extends DrawerProvider {

    /**
     * Weak so the section does not keep the activity alive; each click calls get() and needs the
     * activity still present.
     */
    private final WeakReference<Activity> context;

    public DrawerAppsProvider(Activity context) {
        this.context = new WeakReference<>(context);
    }

    @Override
    public ListHeaderItem<DrawerHeader, DrawerHeaderHolder.DrawerHeaderViewHolder> getSection() {
        return createHeader("Apps Impresa", null);
    }

    @Override
    public Observable<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> getOptions() {
        List<ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder>> result = new ArrayList<>(10);
        // One listener serves every row and reads the package from the clicked model, so adding an
        // app needs only another createRow call.
        ListItem.OnItemClickListener<DrawerRow> onItemClickListener = new ListItem.OnItemClickListener<DrawerRow>() {
            @Override
            public void onClick(DrawerRow model) {
                String packageName = model.getUri();
                // Null or blank package names are ignored, so a row without a uri does nothing
                // when clicked.
                if(packageName != null && !packageName.trim().isEmpty()) {
                    if(isAppInstalled(packageName)) {
                        openApp(packageName);
                    } else {
                        openStore(packageName);
                    }
                }
            }
        };

        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> exame = createRow("Exame", "pt.impresapub.exame", onItemClickListener);
        result.add(exame);

        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> bcbm = createRow("Boa Cama Boa Mesa", "pt.infoportugal.android.bcbm2015", onItemClickListener);
        result.add(bcbm);


        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> votoExpresso = createRow("Voto Expresso", "pt.impresa.votoexpresso", onItemClickListener);
        result.add(votoExpresso);

        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> exameInformatica = createRow("Exame Informática", "pt.impresa.android.reader.exameinformaticaonline", onItemClickListener);
        result.add(exameInformatica);

        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> sicNoticias = createRow("SIC Notícias", "pt.sic.android.noticias", onItemClickListener);
        result.add(sicNoticias);

        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> blitz = createRow("Blitz", "pt.impresa.android.reader.blitzonline", onItemClickListener);
        result.add(blitz);

        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> activa = createRow("Activa", "pt.impresa.android.reader.activa", onItemClickListener);
        result.add(activa);

        ListRowItem<DrawerRow, DrawerRowHolder.DrawerRowViewHolder> caras = createRow("Caras", "pt.impresa.android.reader.caras", onItemClickListener);
        result.add(caras);

        return Observable.from(result);
    }

    private void openStore(String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=pname:" + packageName));
        context.get().startActivity(intent);
    }

    private void openApp(String packageName) {
        Intent launchIntent = context.get().getPackageManager().getLaunchIntentForPackage(packageName);
        // An installed app with no launcher screen, or a disabled one, has no launch intent
        if (launchIntent != null) {
            context.get().startActivity(launchIntent);
        }
    }

    /**
     * Only whether the lookup throws matters; getPackageInfo throws NameNotFoundException for a
     * package that is not installed, and the returned info is discarded.
     */
    private boolean isAppInstalled(String packageName) {
        boolean result;
        try {
            context.get().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            result = true;
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
        }
        return result;
    }

}
