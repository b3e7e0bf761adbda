-- The database that DataBaseHelper creates on the first start. Tables with a locale column hold
-- one row per locale. video, vcategory, video_to_vcategory, gallery and gallery_image are made by
-- DbWork itself. Articles, glossaries and their categories arrive with the content update.

CREATE TABLE menu (id INTEGER, title TEXT, locale TEXT, PRIMARY KEY (id, locale));
CREATE TABLE menu_val (id INTEGER PRIMARY KEY, barPosition INTEGER DEFAULT 0);

CREATE TABLE topics (id INTEGER, title TEXT, url TEXT, description TEXT, last_update TEXT, locale TEXT,
    PRIMARY KEY (id, locale));
CREATE TABLE glossary (id INTEGER PRIMARY KEY AUTOINCREMENT, topic INTEGER, chapter_name TEXT, parent TEXT,
    title TEXT, description TEXT, locale TEXT);
CREATE TABLE article_categories (topic_id INTEGER, type_id INTEGER);
CREATE TABLE erstehilfe_topics (id INTEGER, title TEXT, locale TEXT);
CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, tid INTEGER,
    date_creation TEXT DEFAULT (datetime('now', 'localtime')), gid INTEGER);

CREATE TABLE schedule (alarm_id INTEGER PRIMARY KEY AUTOINCREMENT, is_active INTEGER, potion TEXT,
    day_of_week_mask INTEGER, alarm_time TEXT);
CREATE TABLE bmi_verlauf (id INTEGER PRIMARY KEY AUTOINCREMENT, bmi REAL, age INTEGER, weight INTEGER,
    height INTEGER, result_id INTEGER, date TEXT DEFAULT (date('now', 'localtime')));
CREATE TABLE drinks (drink_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, litres TEXT, volumeprozent TEXT);

CREATE TABLE test (id INTEGER, info_text TEXT, info_title TEXT, left_tab_text TEXT, tracking_name TEXT,
    locale TEXT, PRIMARY KEY (id, locale));
CREATE TABLE questions (id INTEGER, test_id INTEGER, number INTEGER, multichoose INTEGER,
    bioparamsset_id INTEGER, text TEXT, locale TEXT, PRIMARY KEY (id, locale));
CREATE TABLE answers (id INTEGER, question_id INTEGER, number INTEGER, score INTEGER, text TEXT,
    result_description TEXT, locale TEXT, PRIMARY KEY (id, locale));
CREATE TABLE results (test_id INTEGER, value_from INTEGER, value_to INTEGER, title TEXT, text TEXT,
    image TEXT, locale TEXT);

CREATE TABLE bioparams (id INTEGER, set_id INTEGER, text TEXT, max_value INTEGER, is_text INTEGER,
    min_value INTEGER, locale TEXT, PRIMARY KEY (id, locale));
CREATE TABLE bioparams_val (id INTEGER PRIMARY KEY, value INTEGER);
CREATE TABLE bioparams_set (id INTEGER, next_button_text TEXT, locale TEXT);
CREATE TABLE bio_set (bio INTEGER, bset INTEGER);

CREATE TABLE tools_reiseapo (id INTEGER, title TEXT, type INTEGER, locale TEXT, PRIMARY KEY (id, locale));
CREATE TABLE tools_reiseapo_val (id INTEGER PRIMARY KEY, state INTEGER DEFAULT 0);
CREATE TABLE tools_reiseapo_data (pid INTEGER, "desc" TEXT, locale TEXT);
CREATE TABLE tools_hausapo (id INTEGER, title TEXT, locale TEXT, PRIMARY KEY (id, locale));
CREATE TABLE tools_hausapo_val (id INTEGER PRIMARY KEY, state INTEGER DEFAULT 0);

CREATE TABLE icd10_group (icd10_group_id INTEGER, name TEXT, locale TEXT);
CREATE TABLE icd10_category (icd10_category_id INTEGER, name TEXT, code TEXT, icd10_group_id_fk INTEGER,
    locale TEXT);
CREATE TABLE icd10_subcategory (icd10_category_id_fk INTEGER, name TEXT, code TEXT, locale TEXT);
CREATE TABLE icd10_content_ids_central (icd10_content_id INTEGER, icd10_category_id INTEGER);

-- the main menu: ids are the menu types of Constants
INSERT INTO menu (id, title, locale) VALUES
    (1, 'Inicio', 'es'), (2, 'Buscar', 'es'), (3, 'Mi perfil', 'es'), (4, 'Síntomas', 'es'),
    (5, 'Enfermedades', 'es'), (6, 'Tratamientos', 'es'), (7, 'En forma', 'es'), (8, 'Autotests', 'es'),
    (9, 'Primeros auxilios', 'es'), (10, 'Vídeos', 'es'), (11, 'Aseguradora', 'es'),
    (12, 'Buscar médico', 'es');
-- barPosition > 0: on the bottom panel, in that order
INSERT INTO menu_val (id, barPosition) VALUES
    (1, 1), (2, 2), (3, 0), (4, 3), (5, 4), (6, 0), (7, 0), (8, 0), (9, 0), (10, 0), (11, 0), (12, 0);
-- first-aid topics; their articles come with the content update
INSERT INTO erstehilfe_topics (id, title, locale) VALUES
    (2001, 'Quemaduras', 'es'), (2002, 'Atragantamiento', 'es'), (2003, 'Hemorragias', 'es');
-- the body values the tests and the BMI share: 0 age, 1 weight, 2 height, 3 waist, 4 hip, 5 sex; -1 unset
INSERT INTO bioparams_val (id, value) VALUES (0, -1), (1, -1), (2, -1), (3, -1), (4, -1), (5, -1);
