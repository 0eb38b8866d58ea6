// Stand-in tooling (stubs/): builds the Lucene index of the sample card base for src/main/assets/index and the local server's database update.
package localserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

/**
 * Writes the Lucene index that LuceneCardDatabase searches from a cards.db file: one document per
 * English name, with name_search[_XX] (lower-case, one term) and the parallel comma lists set_code
 * and multiverse. Usage: CardIndexWriter src/main/assets/cards.db src/main/assets/index
 */
public class CardIndexWriter {

    /** Language of each name column of a cards.db line (1 is nameEN), as SetNames names fields. */
    private static final String[] LANGS = {null, "", "CN", "FR", "DE", "IT", "PT", "JP", "RU", "ES", "KO"};

    public static void main(String[] args) throws Exception {
        Map<String, String[]> byName = new LinkedHashMap<String, String[]>();
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(args[0]), "UTF-8"));
        in.readLine();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] card = line.split("\\|");
            String[] doc = byName.get(card[1]);
            if (doc == null) {
                byName.put(card[1], card);
            } else {
                doc[16] += "," + card[16];
                doc[0] += "," + card[0];
            }
        }
        in.close();
        IndexWriterConfig config = new IndexWriterConfig(Version.LUCENE_36, new KeywordAnalyzer())
                .setOpenMode(IndexWriterConfig.OpenMode.CREATE);
        IndexWriter writer = new IndexWriter(FSDirectory.open(new File(args[1])), config);
        for (String[] card : byName.values()) {
            Document doc = new Document();
            for (int i = 1; i < LANGS.length; i++) {
                if (card[i].length() > 0) {
                    String field = i == 1 ? "name_search" : "name_search_" + LANGS[i];
                    doc.add(new Field(field, card[i].toLowerCase(Locale.ROOT), Field.Store.YES, Field.Index.NOT_ANALYZED_NO_NORMS));
                }
            }
            doc.add(new Field("set_code", card[16], Field.Store.YES, Field.Index.NO));
            doc.add(new Field("multiverse", card[0], Field.Store.YES, Field.Index.NO));
            writer.addDocument(doc);
        }
        writer.forceMerge(1);
        writer.close();
    }
}
