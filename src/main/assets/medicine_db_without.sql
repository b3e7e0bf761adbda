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

-- no key: the body values come back in the order of their rows
CREATE TABLE bioparams (id INTEGER, set_id INTEGER, text TEXT, max_value INTEGER, is_text INTEGER,
    min_value INTEGER, locale TEXT);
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
-- the self-tests: questions, answers with their scores, results by score range
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (0, 'Dos preguntas sobre cuánto y con qué frecuencia bebe.', 'Riesgo de alcohol', 'Test', '/Tests/Alkohol', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (0, 0, 0, 0, -1, '¿Con qué frecuencia toma bebidas alcohólicas?', 'es'),
    (1, 0, 1, 0, -1, '¿Cuántas bebidas toma en un día normal?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (0, 0, 0, 0, 'Nunca', '', 'es'),
    (1, 0, 1, 1, 'Una vez al mes o menos', '', 'es'),
    (2, 0, 2, 3, 'Varias veces por semana', '', 'es'),
    (10, 1, 0, 0, 'Una o dos', '', 'es'),
    (11, 1, 1, 1, 'Tres o cuatro', '', 'es'),
    (12, 1, 2, 3, 'Cinco o más', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (0, 0, 2, 'Riesgo bajo (%d puntos)', 'Su consumo de alcohol es bajo.', '', 'es'),
    (0, 3, 6, 'Riesgo alto (%d puntos)', 'Reduzca el alcohol y hable con su médico.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (1, 'Molestias frecuentes y antecedentes familiares.', 'Riesgo de alergia', 'Test', '/Tests/Allergie', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (100, 1, 0, 1, -1, '¿Qué molestias tiene a menudo?', 'es'),
    (101, 1, 1, 0, -1, '¿Hay alergias en su familia?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (1000, 100, 0, 1, 'Estornudos', '', 'es'),
    (1001, 100, 1, 1, 'Picor de ojos', '', 'es'),
    (1002, 100, 2, 1, 'Tos seca', '', 'es'),
    (1010, 101, 0, 0, 'No', '', 'es'),
    (1011, 101, 1, 1, 'Sí', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (1, 0, 1, 'Riesgo bajo (%d puntos)', 'No hay indicios de alergia.', '', 'es'),
    (1, 2, 4, 'Riesgo alto (%d puntos)', 'Pida una prueba de alergia a su médico.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (2, 'Dos preguntas sobre la memoria.', 'Test de alzhéimer', 'Test', '/Tests/Alzheimer', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (200, 2, 0, 0, -1, '¿Olvida citas o conversaciones recientes?', 'es'),
    (201, 2, 1, 0, -1, '¿Le cuesta encontrar las palabras?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (2000, 200, 0, 0, 'Rara vez', '', 'es'),
    (2001, 200, 1, 1, 'A veces', '', 'es'),
    (2002, 200, 2, 2, 'A menudo', '', 'es'),
    (2010, 201, 0, 0, 'Rara vez', '', 'es'),
    (2011, 201, 1, 1, 'A veces', '', 'es'),
    (2012, 201, 2, 2, 'A menudo', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (2, 0, 1, 'Sin indicios (%d puntos)', 'Su memoria funciona bien.', '', 'es'),
    (2, 2, 4, 'Algunos indicios (%d puntos)', 'Consulte a su médico.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (3, 'Su edad y su estilo de vida.', 'Edad biológica', 'Test', '/Tests/BioAlter', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (300, 3, 0, 0, 1, 'Sus datos', 'es'),
    (301, 3, 1, 0, -1, '¿Hace deporte?', 'es'),
    (302, 3, 2, 0, -1, '¿Fuma?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (3010, 301, 0, -3, 'Varias veces por semana', '', 'es'),
    (3011, 301, 1, 0, 'Rara vez', '', 'es'),
    (3012, 301, 2, 3, 'Nunca', '', 'es'),
    (3020, 302, 0, 0, 'No', '', 'es'),
    (3021, 302, 1, 5, 'Sí', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (3, -3, 0, 'Su edad biológica: %d años', 'Su estilo de vida le mantiene joven.', 'edad_biologica.png', 'es'),
    (3, 1, 8, 'Su edad biológica: %d años', 'Su estilo de vida le envejece.', 'edad_biologica.png', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (4, 'Doce preguntas; la segunda solo para mujeres.', 'Riesgo de hipertensión', 'Test', '/Tests/Bluthochdruck', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (400, 4, 0, 0, -1, 'Sexo', 'es'),
    (401, 4, 1, 0, -1, '¿Toma anticonceptivos hormonales?', 'es'),
    (402, 4, 2, 0, -1, '¿Tiene sobrepeso?', 'es'),
    (403, 4, 3, 0, -1, '¿Fuma?', 'es'),
    (404, 4, 4, 0, -1, '¿Toma mucha sal?', 'es'),
    (405, 4, 5, 0, -1, '¿Hace poco ejercicio?', 'es'),
    (406, 4, 6, 0, -1, '¿Tiene estrés a menudo?', 'es'),
    (407, 4, 7, 0, -1, '¿Bebe alcohol a diario?', 'es'),
    (408, 4, 8, 0, -1, '¿Tiene diabetes?', 'es'),
    (409, 4, 9, 0, -1, '¿Hay hipertensión en su familia?', 'es'),
    (410, 4, 10, 0, -1, '¿Tiene más de 50 años?', 'es'),
    (411, 4, 11, 0, -1, '¿Duerme mal?', 'es'),
    (412, 4, 12, 0, -1, '¿Come poca fruta y verdura?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (4000, 400, 0, 0, 'Hombre', '', 'es'),
    (4001, 400, 1, 0, 'Mujer', '', 'es'),
    (4010, 401, 0, 0, 'No', '', 'es'),
    (4011, 401, 1, 1, 'Sí', '', 'es'),
    (4020, 402, 0, 0, 'No', '', 'es'),
    (4021, 402, 1, 1, 'Sí', '', 'es'),
    (4030, 403, 0, 0, 'No', '', 'es'),
    (4031, 403, 1, 1, 'Sí', '', 'es'),
    (4040, 404, 0, 0, 'No', '', 'es'),
    (4041, 404, 1, 1, 'Sí', '', 'es'),
    (4050, 405, 0, 0, 'No', '', 'es'),
    (4051, 405, 1, 1, 'Sí', '', 'es'),
    (4060, 406, 0, 0, 'No', '', 'es'),
    (4061, 406, 1, 1, 'Sí', '', 'es'),
    (4070, 407, 0, 0, 'No', '', 'es'),
    (4071, 407, 1, 1, 'Sí', '', 'es'),
    (4080, 408, 0, 0, 'No', '', 'es'),
    (4081, 408, 1, 1, 'Sí', '', 'es'),
    (4090, 409, 0, 0, 'No', '', 'es'),
    (4091, 409, 1, 1, 'Sí', '', 'es'),
    (4100, 410, 0, 0, 'No', '', 'es'),
    (4101, 410, 1, 1, 'Sí', '', 'es'),
    (4110, 411, 0, 0, 'No', '', 'es'),
    (4111, 411, 1, 1, 'Sí', '', 'es'),
    (4120, 412, 0, 0, 'No', '', 'es'),
    (4121, 412, 1, 1, 'Sí', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (4, 0, 3, 'Riesgo bajo (%d puntos)', 'Su riesgo de hipertensión es bajo.', '', 'es'),
    (4, 4, 12, 'Riesgo alto (%d puntos)', 'Mida su tensión con regularidad.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (6, 'Dos preguntas sobre el cansancio.', 'Test de burnout', 'Test', '/Tests/Burnout', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (600, 6, 0, 0, -1, '¿Se siente agotado al final del día?', 'es'),
    (601, 6, 1, 0, -1, '¿Le cuesta desconectar del trabajo?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (6000, 600, 0, 0, 'Nunca', '', 'es'),
    (6001, 600, 1, 1, 'A veces', '', 'es'),
    (6002, 600, 2, 2, 'Casi siempre', '', 'es'),
    (6010, 601, 0, 0, 'Nunca', '', 'es'),
    (6011, 601, 1, 1, 'A veces', '', 'es'),
    (6012, 601, 2, 2, 'Casi siempre', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (6, 0, 1, 'Sin riesgo (%d puntos)', 'Sabe descansar.', '', 'es'),
    (6, 2, 4, 'Riesgo de burnout (%d puntos)', 'Busque momentos de descanso.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (7, 'Familia y ejercicio.', 'Riesgo de diabetes', 'Test', '/Tests/Diabetes', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (700, 7, 0, 0, -1, '¿Tiene familiares con diabetes?', 'es'),
    (701, 7, 1, 0, -1, '¿Hace ejercicio al menos 30 minutos al día?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (7000, 700, 0, 0, 'No', '', 'es'),
    (7001, 700, 1, 2, 'Sí', '', 'es'),
    (7010, 701, 0, 0, 'Sí', '', 'es'),
    (7011, 701, 1, 1, 'No', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (7, 0, 1, 'Riesgo bajo (%d puntos)', 'Siga así.', '', 'es'),
    (7, 2, 3, 'Riesgo alto (%d puntos)', 'Pida un análisis de glucosa.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (8, 'Sus datos y dos pruebas.', 'Test de forma física', 'Test', '/Tests/Fitness', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (800, 8, 0, 0, 4, 'Sus datos', 'es'),
    (801, 8, 1, 0, -1, '¿Cuántas flexiones puede hacer seguidas?', 'es'),
    (802, 8, 2, 0, -1, '¿Cuánto tarda en correr 3 km?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (8010, 801, 0, 0, 'Menos de 10', '', 'es'),
    (8011, 801, 1, 1, 'De 10 a 20', '', 'es'),
    (8012, 801, 2, 2, 'Más de 20', '', 'es'),
    (8020, 802, 0, 0, 'Más de 18 minutos', '', 'es'),
    (8021, 802, 1, 1, 'De 14 a 18 minutos', '', 'es'),
    (8022, 802, 2, 2, 'Menos de 14 minutos', '', 'es'),
    (8030, 803, 0, 0, 'Más de 20 minutos', '', 'es'),
    (8031, 803, 1, 1, 'De 16 a 20 minutos', '', 'es'),
    (8032, 803, 2, 2, 'Menos de 16 minutos', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (8, 0, 1, 'Forma física baja (%d puntos)', 'Empiece a moverse poco a poco.', '', 'es'),
    (8, 2, 4, 'Buena forma física (%d puntos)', 'Está en buena forma.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (9, 'Dos preguntas de ingenio.', 'Agilidad mental', 'Test', '/Tests/GeistigeFitness', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (900, 9, 0, 0, -1, '¿Cuánto es 7 × 8?', 'es'),
    (901, 9, 1, 0, -1, '¿Qué palabra no encaja: perro, gato, mesa, caballo?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (9000, 900, 0, 0, '54', '', 'es'),
    (9001, 900, 1, 1, '56', '', 'es'),
    (9002, 900, 2, 0, '58', '', 'es'),
    (9010, 901, 0, 0, 'perro', '', 'es'),
    (9011, 901, 1, 1, 'mesa', '', 'es'),
    (9012, 901, 2, 0, 'caballo', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (9, 0, 1, 'Siga entrenando (%d puntos)', 'Practique con pasatiempos.', '', 'es'),
    (9, 2, 2, 'Muy buena agilidad (%d puntos)', 'Su mente está en forma.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (10, 'Dos preguntas.', 'Caída del cabello', 'Test', '/Tests/Haarausfall', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (1000, 10, 0, 0, -1, '¿Pierde más pelo de lo habitual?', 'es'),
    (1001, 10, 1, 0, -1, '¿Hay calvicie en su familia?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (10000, 1000, 0, 0, 'No', '', 'es'),
    (10001, 1000, 1, 1, 'Sí', '', 'es'),
    (10010, 1001, 0, 0, 'No', '', 'es'),
    (10011, 1001, 1, 1, 'Sí', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (10, 0, 0, 'Sin indicios (%d puntos)', 'Su pelo está sano.', '', 'es'),
    (10, 1, 2, 'Posible caída (%d puntos)', 'Consulte a un dermatólogo.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (11, 'Dos preguntas sobre su piel.', 'Tipo de piel', 'Test', '/Tests/Hauttyp', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (1100, 11, 0, 0, -1, '¿De qué color es su piel sin broncear?', 'es'),
    (1101, 11, 1, 0, -1, '¿Se quema con el sol?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (11000, 1100, 0, 0, 'Muy clara', '', 'es'),
    (11001, 1100, 1, 1, 'Clara', '', 'es'),
    (11002, 1100, 2, 2, 'Morena', '', 'es'),
    (11010, 1101, 0, 0, 'Siempre', '', 'es'),
    (11011, 1101, 1, 1, 'A veces', '', 'es'),
    (11012, 1101, 2, 2, 'Nunca', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (11, 0, 1, 'Tipo de piel I-II (%d puntos)', 'Protéjase siempre del sol.', '', 'es'),
    (11, 2, 4, 'Tipo de piel III-IV (%d puntos)', 'Use protección en verano.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (12, 'Sus datos y sus hábitos.', 'Riesgo cardiovascular', 'Test', '/Tests/HerzKreislauf', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (1200, 12, 0, 0, 1, 'Sus datos', 'es'),
    (1201, 12, 1, 0, -1, '¿Fuma?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (12000, 1200, 0, 0, '', 'Peso normal.', 'es'),
    (12001, 1200, 1, 0, '', 'Peso normal.', 'es'),
    (12002, 1200, 2, 0, '', 'Algo de sobrepeso.', 'es'),
    (12003, 1200, 3, 0, '', 'Obesidad.', 'es'),
    (12010, 1201, 0, 0, 'No', '', 'es'),
    (12011, 1201, 1, 3, 'Sí', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (12, 0, 2, 'Riesgo bajo (%d puntos)', 'Su corazón está sano.', '', 'es'),
    (12, 3, 9, 'Riesgo alto (%d puntos)', 'Hable con su médico.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (14, 'Dos preguntas sobre su descanso.', 'Trastornos del sueño', 'Test', '/Tests/Schlafstoerungen', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (1400, 14, 0, 1, -1, '¿Qué le ocurre por la noche?', 'es'),
    (1401, 14, 1, 0, -1, '¿Se siente descansado por la mañana?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (14000, 1400, 0, 2, 'Me cuesta dormirme', '', 'es'),
    (14001, 1400, 1, 2, 'Me despierto a menudo', '', 'es'),
    (14002, 1400, 2, 1, 'Ronco', '', 'es'),
    (14010, 1401, 0, 0, 'Sí', '', 'es'),
    (14011, 1401, 1, 2, 'No', '', 'es');
INSERT INTO results (test_id, value_from, value_to, title, text, image, locale) VALUES
    (14, 0, 2, 'Duerme bien (%d puntos)', 'Su sueño es reparador.', '', 'es'),
    (14, 3, 7, 'Duerme mal (%d puntos)', 'Consulte a su médico.', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (15, 'Su piel y el lugar.', 'Protección solar', 'Test', '/Tests/Sonnenschutz', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (1500, 15, 0, 0, -1, '¿Cómo reacciona su piel al sol?', 'es'),
    (1501, 15, 1, 0, -1, '¿Dónde tomará el sol?', 'es');
INSERT INTO answers (id, question_id, number, score, text, result_description, locale) VALUES
    (15000, 1500, 0, 0, 'Siempre me quemo', '', 'es'),
    (15001, 1500, 1, 1, 'Me quemo a menudo', '', 'es'),
    (15002, 1500, 2, 2, 'A veces me quemo', '', 'es'),
    (15003, 1500, 3, 3, 'Rara vez me quemo', '', 'es'),
    (15004, 1500, 4, 4, 'Casi nunca me quemo', '', 'es'),
    (15005, 1500, 5, 5, 'Nunca me quemo', '', 'es'),
    (15006, 1500, 6, 6, 'Es para un bebé', '', 'es'),
    (15007, 1500, 7, 7, 'Es para un niño', '', 'es'),
    (15008, 1500, 8, 8, 'Estoy embarazada', '', 'es'),
    (15010, 1501, 0, 0, 'En la ciudad', '', 'es'),
    (15011, 1501, 1, 1, 'En la playa o la montaña', '', 'es');
INSERT INTO test (id, info_text, info_title, left_tab_text, tracking_name, locale) VALUES (16, 'Sus medidas.', 'Índice cintura-cadera', 'Test', '/Tests/WaistToHip', 'es');
INSERT INTO questions (id, test_id, number, multichoose, bioparamsset_id, text, locale) VALUES
    (1600, 16, 0, 0, 2, 'Sus medidas', 'es');
-- body values: rows come back in this order, so the fitness set (4) starts with the sex and the
-- blood alcohol set (3) reads weight, height and sex
INSERT INTO bioparams (id, set_id, text, max_value, is_text, min_value, locale) VALUES
    (1, 1, 'Peso (kg)', 200, 0, 30, 'es'), (2, 1, 'Altura (cm)', 250, 0, 100, 'es'),
    (5, 2, 'Sexo', 1, 1, 0, 'es'), (0, 1, 'Edad', 100, 0, 19, 'es'), (3, 2, 'Cintura (cm)', 200, 0, 40, 'es'),
    (4, 2, 'Cadera (cm)', 200, 0, 40, 'es');
INSERT INTO bioparams_set (id, next_button_text, locale) VALUES
    (1, 'Siguiente', 'es'), (2, 'Ver el resultado', 'es'), (3, 'Siguiente', 'es'), (4, 'Siguiente', 'es');
INSERT INTO bio_set (bio, bset) VALUES (0, 1), (1, 1), (2, 1), (5, 2), (3, 2), (4, 2), (1, 3), (2, 3), (5, 3),
    (5, 4), (0, 4), (3, 4);
-- the home and travel pharmacy checklists: travel type 0 medicines (with details), 1 dressings, 2 other
INSERT INTO tools_hausapo (id, title, locale) VALUES
    (1, 'Termómetro', 'es'), (2, 'Paracetamol', 'es'), (3, 'Tiritas', 'es'), (4, 'Desinfectante', 'es'),
    (5, 'Suero oral', 'es');
INSERT INTO tools_hausapo_val (id, state) VALUES (1, 0), (2, 0), (3, 0), (4, 0), (5, 0);
INSERT INTO tools_reiseapo (id, title, type, locale) VALUES
    (1, 'Ibuprofeno', 0, 'es'), (2, 'Antidiarreico', 0, 'es'), (3, 'Antihistamínico', 0, 'es'),
    (4, 'Vendas', 1, 'es'), (5, 'Gasas estériles', 1, 'es'), (6, 'Repelente de mosquitos', 2, 'es'),
    (7, 'Protector solar', 2, 'es');
INSERT INTO tools_reiseapo_val (id, state) VALUES (1, 0), (2, 0), (3, 0), (4, 0), (5, 0), (6, 0), (7, 0);
INSERT INTO tools_reiseapo_data (pid, "desc", locale) VALUES
    (1, '<p><b>Ibuprofeno</b> contra el dolor y la fiebre.</p>', 'es'),
    (2, '<p><b>Antidiarreico</b> y sales de rehidratación para la diarrea del viajero.</p>', 'es'),
    (3, '<p><b>Antihistamínico</b> contra picaduras y alergias.</p>', 'es');
-- ICD-10: groups, codes, subcodes and the articles (topics of the content update) of a code
INSERT INTO icd10_group (icd10_group_id, name, locale) VALUES
    (1, 'Enfermedades infecciosas y parasitarias (A00-B99)', 'es'),
    (2, 'Enfermedades del sistema respiratorio (J00-J99)', 'es'), (3, 'Síntomas y signos (R00-R99)', 'es');
INSERT INTO icd10_category (icd10_category_id, name, code, icd10_group_id_fk, locale) VALUES
    (1, 'Varicela', 'B01', 1, 'es'), (2, 'Rinofaringitis aguda', 'J00', 2, 'es'), (3, 'Asma', 'J45', 2, 'es'),
    (4, 'Tos', 'R05', 3, 'es');
INSERT INTO icd10_subcategory (icd10_category_id_fk, name, code, locale) VALUES
    (1, 'Varicela con neumonía', 'B01.2', 'es'), (1, 'Varicela sin complicaciones', 'B01.9', 'es'),
    (3, 'Asma predominantemente alérgica', 'J45.0', 'es'), (3, 'Asma no alérgica', 'J45.1', 'es');
INSERT INTO icd10_content_ids_central (icd10_content_id, icd10_category_id) VALUES
    (1002, 1), (1001, 3), (1003, 3), (1006, 4);
